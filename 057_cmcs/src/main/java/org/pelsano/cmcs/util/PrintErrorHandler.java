package org.pelsano.cmcs.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

    /**
     * This class implements an error handler that prints parse errors to the console
     */
    public class PrintErrorHandler implements ErrorHandler {
        /**
         * This method will be called when an error happens
         *
         */
        public void error(SAXParseException ex) {
            // print the error to the console
            System.out.println("error " + ex.getMessage());
        }
        /**
         * This method will be called when an fatal error happens
         *
         */
        public void fatalError(SAXParseException ex) {
            // print the error to the console
            System.out.println("fatal error " + ex.getMessage());
        }
        /**
         * This method will be called when an warning happens
         *
         */
        public void warning(SAXParseException ex) {
            // print the error to the console
            System.out.println("warning " + ex.getMessage());
        }
    }
