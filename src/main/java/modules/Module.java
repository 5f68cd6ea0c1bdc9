/*
 * Contract for a named, configurable component that can be initialized.
 */
package modules;

public interface Module {
	String getName();
	config.ModuleConfig getConfig();
	void initialize();
}
