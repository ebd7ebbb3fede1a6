package com.zaldevo.base.statistics;

import java.util.Collection;
import java.util.HashSet;

/**
 * Pages (simple class names) that get start and stop tracking besides resume and pause.
 */
public class TrackingConfig {

	public static final Collection<String> trackedPages = new HashSet<String>();
}
