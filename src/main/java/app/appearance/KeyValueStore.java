/*
 * Abstract holder of one stored string value under a fixed key.
 */
package app.appearance;

public abstract class KeyValueStore {
	public abstract String getStoredKey();
	public abstract void setStoredValue(String value);
	public abstract String getStoredValue();
}
