package com.welrinor.pedigree;

import com.welrinor.test.StartApp;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the genealogy app from its launcher (README). */
@RunWith(RobolectricTestRunner.class)
public class StartPedigree extends StartApp {
}
