package com.zendanor.client.android.bsa.dao.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a CatalogItem field to a key of the server's JSON. JSONParser reads it by reflection,
 * so it is kept at run time. valueType: 0 String, 1 int, 2 double, 3 additional info array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONMapper {

	String tagName();

	int valueType();
}
