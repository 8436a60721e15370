// Stand-in for the installer host: marks a solution field as an installation parameter.
package com.veldetia.skunkworks.installer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstallerParameterBinding {

	BindingSource source();

	String description();

	String example() default "";

	boolean required() default false;

	String sourceParameter() default "";

	boolean encrypt() default false;

	ProvidesTarget[] provides() default {};
}
