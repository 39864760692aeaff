/*
 * Empty class with no fields, methods or behavior.
 */
package com.melsanex.wysq.file;

public class Test {
}
