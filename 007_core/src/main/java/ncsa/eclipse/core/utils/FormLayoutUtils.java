package ncsa.eclipse.core.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;

public class FormLayoutUtils {

    /**
     * Extra pixels between stacked controls in the vertical layout. At 0 they touch.
     */
    private static int VERT_BUFFER = 0;

    public static FormData newFillingFormData() {
        FormData formData = new FormData();
        // Percent attachments: 0 is the parent's top or left edge and 100 its bottom or right
        // edge, so the control fills the parent.
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0, 0);
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(100, 0);
        return formData;
    }
    
    public static FormData newFillingAttachRight(Control rightControl) {
        FormData filling = newFillingFormData();
        filling.right = new FormAttachment(rightControl, 0);
        return filling;
    }
    
    public static FormData newFillingAttachLeft(Control leftControl) {
        FormData filling = newFillingFormData();
        filling.left = new FormAttachment(leftControl, 0);
        return filling;
    }
    
    public static FormData newFillingAttachTop(Control topControl) {
        FormData filling = newFillingFormData();
        filling.top = new FormAttachment(topControl, 0);
        return filling;
    }

    public static FormData newStandardSizeRightSide(Control rightControl) {
        FormData filling = newFillingFormData();
        // The left edge sits the control's preferred width in from the right. A width of 80 gives
        // the rightmost 80 pixels.
        filling.left = new FormAttachment(100, -rightControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        return filling;
    }

    public static FormData newStandardSizeTopSide(Control topControl) {
        FormData filling = newFillingFormData();
        // The bottom edge lies the preferred height plus VERT_BUFFER below the parent's top. A
        // 24-pixel control ends at 24 while the buffer is 0.
        filling.bottom = new FormAttachment(0, topControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + VERT_BUFFER);
        return filling;
    }

    public static FormData newStandardSizeLeftSide(Control leftControl) {
        FormData filling = newFillingFormData();
        // The right edge lies the preferred width in from the parent's left edge.
        filling.right = new FormAttachment(0, leftControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        return filling;
    }
    
    public static FormData newStandardSizeBottomSide(Control bottomControl) {
        FormData filling = newFillingFormData();
        // The top edge lies the preferred height up from the parent's bottom edge.
        filling.top = new FormAttachment(100, -bottomControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        return filling;
    }
    
    /**
     * Expects at least two controls and a centerIndex within the array. Controls before the center
     * keep their preferred width from the left, those after it from the right, and the center
     * takes the remaining space.
     */
    public static void layoutControlsHorizontally(Control[] controls, int centerIndex) {
        
        // left controls are arranged by size
        FormData leftStart = newStandardSizeLeftSide( controls[0] );
        setDefaultHeight(leftStart, controls[0]);
        if (centerIndex == 0) { // the first control is just as wide as the second
            // With the center first, its right edge runs to the second control, so it stretches
            // instead of keeping its preferred width.
            leftStart.right = new FormAttachment(controls[1], 0);
        }
        controls[0].setLayoutData( leftStart );
        
        for( int j=1; j<centerIndex; j++ ) {
            FormData leftStd = new FormData();
            leftStd.left = new FormAttachment( controls[j-1], 0 );
            // The right edge is the previous control's right edge plus this control's preferred
            // width. A previous control ending at 100 and a width of 40 give 140.
            leftStd.right = new FormAttachment( controls[j-1], controls[j].computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.RIGHT );
            leftStd.top = new FormAttachment(0,0);
            // The height follows the previous control, not this one.
            setDefaultHeight(leftStd, controls[j-1]);
            controls[j].setLayoutData(leftStd);
        }

        // right-side controls are also arranged by size
        int i = controls.length - 1;
        
        FormData rightEnd = newStandardSizeRightSide( controls[i] );
        if (centerIndex == i) { // the center control is just as wide as the last control
            // With the center last, its left edge runs to the control before it, so it stretches.
            rightEnd.left = new FormAttachment(controls[i-1], 0);
        }
        // The last control's height is taken from the one before it.
        setDefaultHeight(rightEnd, controls[i-1]);
        controls[i].setLayoutData( rightEnd );

        for(int j=i-1; j>centerIndex; j--) {
            FormData rightStd = new FormData();
            rightStd.right = new FormAttachment (controls[j+1], 0);
            rightStd.left = new FormAttachment (controls[j+1], -controls[j].computeSize(SWT.DEFAULT, SWT.DEFAULT).x, SWT.LEFT);
            rightStd.top = new FormAttachment(0,0);
            setDefaultHeight(rightStd, controls[j+1]);
            controls[j].setLayoutData(rightStd);
        }
        
        // center widget fills up the remaining space in middle..or, if it's the first or last, attached to adjacent side
        if (centerIndex > 0 && centerIndex < i) {
            FormData center = newFillingAttachLeft( controls[centerIndex-1] );  // to the right of the one on the left
            // With no offset, the right edge meets the left edge of the next control.
            center.right = new FormAttachment( controls[centerIndex+1] ); // to the left of the one to the right
            controls[centerIndex].setLayoutData(center);
        }
    }
    
    /**
     * For a control 20 pixels high, the bottom lands 23 pixels below that control's top.
     */
    private static void setDefaultHeight(FormData formData, Control control) {
        // sets bottom to top plus a buffer equal to the control height...this is so that all controls, no matter who vertically centered, will appear
        // to be the same size.
        formData.bottom = new FormAttachment(control, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 3);
    }

    /**
     * Vertical counterpart of layoutControlsHorizontally, with the same requirements on controls
     * and centerIndex.
     */
    public static void layoutControlsVertically(Control[] controls, int centerIndex) {
        
        // top controls are arranged by size
        FormData topStart = newStandardSizeTopSide( controls[0] );
        if (centerIndex == 0) { // the first control is just as long as the second
            // With the center first, its bottom runs to the second control, so it stretches.
            topStart.bottom = new FormAttachment(controls[1], 0);
        }
        controls[0].setLayoutData( topStart );
        
        for( int j=1; j<centerIndex; j++ ) {
            FormData topStd = new FormData();
            topStd.top = new FormAttachment( controls[j-1], VERT_BUFFER );
            // The bottom edge is the previous control's bottom edge plus this control's preferred
            // height and VERT_BUFFER.
            topStd.bottom = new FormAttachment( controls[j-1], controls[j].computeSize(SWT.DEFAULT, SWT.DEFAULT).y + VERT_BUFFER, SWT.BOTTOM );
            topStd.left = new FormAttachment(0,0);
            topStd.right = new FormAttachment(100, 0);
            controls[j].setLayoutData(topStd);
        }

        // bottom controls are also arranged by size
        int i = controls.length - 1;
        
        FormData bottomEnd = newStandardSizeBottomSide( controls[i] );
        if (centerIndex == i) { // the center control is just as long as the last control
            // With the center last, its top runs to the control before it, so it stretches.
            bottomEnd.top = new FormAttachment(controls[i-1], 0);
        }
        controls[i].setLayoutData( bottomEnd );

        for(int j=i-1; j>centerIndex; j--) {
            FormData bottomStd = new FormData();
            bottomStd.bottom = new FormAttachment (controls[j+1], VERT_BUFFER);
            bottomStd.top = new FormAttachment (controls[j+1], -controls[j].computeSize(SWT.DEFAULT, SWT.DEFAULT).y - VERT_BUFFER, SWT.TOP);
            bottomStd.left = new FormAttachment(0,0);
            bottomStd.right = new FormAttachment(100, 0);
            controls[j].setLayoutData(bottomStd);
        }
        
        // center widget fills up the remaining space in middle..or, if it's the first or last, attached to adjacent side
        if (centerIndex > 0 && centerIndex < i) {
            FormData center = newFillingAttachTop( controls[centerIndex-1] );  // below the one above
            // With no offset, the bottom edge meets the top edge of the next control.
            center.bottom = new FormAttachment( controls[centerIndex+1] ); // above the one below
            controls[centerIndex].setLayoutData(center);
        }
    }


    public static Sash createSash(Composite parent, Control top, Control bottom, int maximum, boolean mvControlAboveSash) {
        // Delegates to EclipseUtils with the arguments unchanged.
        return EclipseUtils.createSash( parent, top, bottom, maximum, mvControlAboveSash );
    }
}
