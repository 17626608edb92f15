package com.telrono.rom;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** Asserts that every view an app object (screen, dialog, row holder) looked up was found. */
public final class Views {

	private Views() {
	}

	/** Every non-static View field of the app's classes in o's hierarchy is set, but those named
	 *  (as "field" or "Class.field"): views made later, or fields the code never assigns. */
	public static void assertFound(Object o, String... setLater) throws Exception {
		for (Class<?> c = o.getClass(); c.getName().startsWith("com.telrono.rom"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				String name = c.getSimpleName() + "." + f.getName();
				if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())
						&& !Arrays.asList(setLater).contains(f.getName()) && !Arrays.asList(setLater).contains(name)) {
					f.setAccessible(true);
					assertNotNull(name + " not found", f.get(o));
				}
			}
		}
	}
}
