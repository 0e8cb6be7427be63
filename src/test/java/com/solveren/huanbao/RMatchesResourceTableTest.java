/*
 * Loads the app's resources under Robolectric. For every static int field in each nested type of
 * the listed R classes except styleable, it looks the field's name up in the com.solveren.huanbao
 * table and compares the id found there with the field's value. Names the table lacks are skipped,
 * and all mismatches are collected so a single failure reports every one of them.
 */
package com.solveren.huanbao;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Every number in the given R classes names, in the built table, the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class RMatchesResourceTableTest {
	private static final Class<?>[] R_CLASSES = { com.solveren.huanbao.R.class, com.sd.core.R.class,
			com.solveren.common.R.class, com.google.pullrefresh.R.class, com.solveren.mis.R.class, com.solveren.emoji.R.class };

	@Test
	public void everyDefinedResourceHasItsRNumber() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<String>();
		int checked = 0;
		for (Class<?> r : R_CLASSES) {
			for (Class<?> type : r.getClasses()) {
				// styleable holds int arrays and attribute indexes rather than ids, and it is no
				// resource type that getIdentifier can look up.
				if (type.getSimpleName().equals("styleable")) continue;
				for (Field f : type.getFields()) {
					if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
					int built = res.getIdentifier(f.getName(), type.getSimpleName(), "com.solveren.huanbao");
					if (built == 0) continue;
					checked++;
					if (built != f.getInt(null)) {
						wrong.add(r.getName() + "." + type.getSimpleName() + "." + f.getName());
					}
				}
			}
		}
		// Keeps the test from passing vacuously: if the lookups stopped finding names, checked
		// would stay low and this assertion fails.
		assertTrue("checked " + checked, checked > 600);
		assertTrue(wrong.toString(), wrong.isEmpty());
	}
}
