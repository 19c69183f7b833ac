package ru.dormelor.bestru.logger;

/**
 * Log builder: the settings an {@link L} logs with (the symbol that marks its lines).
 */
public class LB {

	String mLogSymbol = "";

	public LB setLogSymbol(String logSymbol) {
		mLogSymbol = logSymbol;
		return this;
	}
}
