/*
 * Reports whether test code is present, doing one class lookup on the first call and caching the
 * answer in a static field; the method is synchronized so concurrent first calls cannot both
 * probe.
 */
package com.gitlab.obverio.cebula.utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestChecker {

    private static AtomicBoolean isRunningTest;

    // Running under a test if Espresso is on the classpath
    public synchronized static Boolean isRunningTest(){
        if (isRunningTest == null){
            boolean istest;
            try{
                Class.forName("androidx.test.espresso.Espresso");
                istest = true;
            } catch(ClassNotFoundException e){
                istest = false;
            }
            isRunningTest = new AtomicBoolean(istest);
        }

        return isRunningTest.get();
    }
}
