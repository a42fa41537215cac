/*
 * Holds an empty entry point that does nothing when run.
 */
package com.elvilio.demo;

public class Demo {

    public static void main(String[] args) {

    }


}
