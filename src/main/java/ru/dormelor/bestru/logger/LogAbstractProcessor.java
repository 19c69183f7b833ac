/*
 * Base for log processors; each one keeps the key passed at construction, and subclasses supply
 * run() and toString().
 */
package ru.dormelor.bestru.logger;

public abstract class LogAbstractProcessor {

	private String key;

	public LogAbstractProcessor(String time) {
		this.key = time;
	}

	public final String getKey() {
		return key;
	}

	public abstract void run();

	@Override
	public abstract String toString();
}
