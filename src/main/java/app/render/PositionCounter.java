/*
 * Counts how often each repetition key has been recorded in a map of boxed Long keys to Integer
 * counts, where unseen keys read as zero.
 */
package app.render;

import java.util.HashMap;

public final class PositionCounter {
	private HashMap counts = new HashMap();
	
	public final void increment(long repetitionKey) {
			// Builds on getCount, so the first increment of a new key stores 1.
			counts.put(repetitionKey, getCount(repetitionKey) + 1);
	}
	
	public final void clear() {
		counts.clear();
	}
	
	public final int getCount(long repetitionKey) {
		Integer count = (Integer)counts.get(repetitionKey);
		return (count == null) ? 0 : count.intValue();
	}
	
	public final int size() {
		return counts.size();
	}
}
