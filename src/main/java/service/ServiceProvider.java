/*
 * Gives primary and secondary service items plus a reset call; HOLDER exposes an empty singleton.
 */
package service;

import model.ServiceItem;

public interface ServiceProvider {
	ServiceItem getPrimary();

	ServiceItem getSecondary();

	void reset();

	public final class Holder {
		public static final Holder INSTANCE = new Holder();
	}

	public static final Holder HOLDER = Holder.INSTANCE;
}
