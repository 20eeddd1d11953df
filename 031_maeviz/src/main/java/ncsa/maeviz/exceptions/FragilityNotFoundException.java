/*
 * Checked exception type with an optional message and cause; every constructor only forwards its
 * arguments to Exception.
 */
package ncsa.maeviz.exceptions;

public class FragilityNotFoundException extends Exception {

    public FragilityNotFoundException(){

    }

    public FragilityNotFoundException(String message){
        super(message);

    }

    public FragilityNotFoundException(Throwable t){
        super(t);
    }

    public FragilityNotFoundException(String message,Throwable t){
        super(message,t);
    }
}
