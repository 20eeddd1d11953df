/*
 * Runs a round trip through the CMCS SimpleDateFormat: it prints the current time as text, parses
 * a fixed date string, then formats the parsed Date back so the output can be compared with the
 * input.
 */
package org.pelsano.cmcs.util.test;

import java.util.Date;

import org.pelsano.cmcs.util.SimpleDateFormat;

/**
 * TestSimpleDateFormat is a smoke test for the SimpleDateFormat
 * used by CMCS.
 */

public class TestSimpleDateFormat
{
    public static void main(String[] args)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();
        System.out.println("Current data as string "+sdf.getCurrentDateTimeAsString());

        String thepast = "2002/10/15 08:30:00";
        Date d  = sdf.parseDateTime(thepast);
        System.out.println("parsed "+thepast+" as "+d.toString());

        String thepastd = sdf.formatDateTime(d);
        System.out.println("reformated "+thepast+" as "+thepastd);
    }
}
