// Stand-in for the installer host: a module variable that a parameter's value is handed to.
package com.veldetia.skunkworks.installer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProvidesTarget {

	Class<?> module();

	String variable();
}
