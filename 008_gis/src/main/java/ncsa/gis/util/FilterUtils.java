package ncsa.gis.util;

/**
 * This is a filter utility class used to create text filters.
 */
public class FilterUtils {

     /**
      * This method creates a quoted string
      * @param input
      * @return quoted string, for example: input is [ AREA > 1 ], output is [AREA > "1" ]
      */
     public static String createQuotedString(String input) {
         // Needs exactly one space inside each bracket. The third group runs to " ]", so
         // multi-word values are quoted whole.
         return input.replaceAll("\\[ (.*?) (.*?) (.*?) \\]", "[$1 $2 \"$3\" ]");
     }
}
