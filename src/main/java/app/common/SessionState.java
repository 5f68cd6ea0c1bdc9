/*
 * Process-wide session state in static fields; the instance accessors read and write those
 * statics, so all instances share them.
 */
package app.common;

import kotlin.Pair;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SessionState {
	public static final SessionState INSTANCE = new SessionState();

	/**
	 * No replay and no extra buffer with SUSPEND: an emitter waits until every current subscriber
	 * takes the value, and values emitted with no subscribers are dropped.
	 */
	public static final MutableSharedFlow channelFlow = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
	public static boolean flag = false;

	public static Pair pendingPair = null;

	public static final SharedFlow sharedFlow = FlowKt.asSharedFlow(channelFlow);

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
