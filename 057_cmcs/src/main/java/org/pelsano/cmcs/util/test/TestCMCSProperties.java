/*
 * Exercises the CMCSProperties lookups from the console. It gets an instance, writes its contents
 * to prop.dump, then reads single values as NSProperty and lists as Vector, printing each result.
 * Every lookup treats a null return as an absent property and prints a fallback message, so the
 * output shows which keys are set.
 */
package org.pelsano.cmcs.util.test;

import java.io.FileOutputStream;
import java.util.Vector;

import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.NSProperty;

public class TestCMCSProperties {

   public static void main(String[] args) {
      //get singleton instance of CMCSProperties

      CMCSProperties props = CMCSProperties.getCMCSProperties();

      //dump them to a file
      try (FileOutputStream out = new FileOutputStream("prop.dump"))
      {
         props.store(out, "header");
      }
      catch (Exception ex)
      {
         System.out.print(ex.getMessage());
      }

      //test get property as NSProperty
      System.out.println("NSProperty test");
      NSProperty prop = props.getPropertyAsNSProperty("title");
      if (prop != null) {
          System.out.println("NSProperty value for title: " + prop.toString());
      }
      else
      {
          System.out.println("No value found for property: title");
      }
      System.out.println("");
      System.out.println("NSProperty test for invalid property id");
      // This key is meant to be undefined, so the null branch is the one this case shows.
      prop = props.getPropertyAsNSProperty("novalidprop");
      if (prop != null) {
          System.out.println("NSProperty value for novalidprop: " + prop.toString());
      }
      else
      {
          System.out.println("No value found for property: novalidprop");
      }

      //test get property as a list of strings
      System.out.println("");
      System.out.println("PropertyAsVector test");

      // The Vector is raw, and its elements are printed through string concatenation, so their
      // type is not checked here.
      Vector keywords = props.getPropertyAsVector("subjectlist");
      if(keywords != null){
          for(int i=0;i<keywords.size(); i++){
              System.out.print("keyword " + i + ": " +  keywords.get(i) + "\n");
          }
      }
      else
      {
          System.out.println("No keyword property defined");
      }

      //test get property as a list of NS properties
      System.out.println("");
      System.out.println("PropertyAsNSPropertyVector test");

      keywords = props.getPropertyAsNSPropertyVector("explorerpropertylist");
      if(keywords != null){
          for(int i=0;i<keywords.size(); i++){
              // Each element is cast to NSProperty; any other element type throws
              // ClassCastException and ends the run, since this code is outside the try.
              System.out.print("explorer property " + i + ": " +  ((NSProperty) keywords.get(i)).toString() + "\n");
          }
      }
      else
      {
          System.out.println("No explorer property defined");
      }



      //test get property as a list of NS properties
      System.out.println("");
      System.out.println("Bag property list test");

      keywords = props.getPropertyAsNSPropertyVector("bagproperties");
      if(keywords != null){
          for(int i=0;i<keywords.size(); i++){
              System.out.print("Bag property " + i + ": " +  ((NSProperty) keywords.get(i)).toString() + "\n");
          }
      }
      else
      {
          System.out.println("No bag property defined");
      }

      //test get property as a list of strings
      System.out.println("");
      System.out.println("pedigree keyword test");

      // Same list lookup as for subjectlist, here for the pedigree key.
      Vector pedigree = props.getPropertyAsVector("pedigree");
      if(pedigree != null){
          for(int i=0;i<pedigree.size(); i++){
              System.out.print("pedigree " + i + ": " +  pedigree.get(i)  + "\n");
          }
      }
      else
      {
          System.out.println("No pedigree defined");
      }

   }
}
