/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalnorio.imooc.ui.demo;

public class DemoPlaceholder {

}
