package app.common;

import kotlin.Pair;

import flow.Flow;
import flow.FlowUtils;
import flow.MutableFlow;
import flow.MutableFlowFactory;

/**
 * All state is static, so every caller shares it.
 */
public final class SessionState {
	public static final SessionState INSTANCE = new SessionState();

	public static final MutableFlow channelFlow = MutableFlowFactory.create(0, 0, null, 6, null);
	public static boolean flag = false;

	public static Pair pendingPair = null;

	public static final Flow sharedFlow = FlowUtils.asSharedFlow(channelFlow);

	/**
	 * Returns pair. setPendingPair writes pendingPair, not this field.
	 */
	public final Pair getPair() {
		return pair;
	}

	public final boolean isFlag() {
		return flag;
	}

	public final void setFlag(boolean value) {
		flag = value;
	}

	public static Pair pair = null;

	public final void setPendingPair(Pair pair) {
		pendingPair = pair;
	}
}
