@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package sdk.coroutine

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Runs the block in the current thread within the completion's context and resumes the completion
// unless the block suspended
internal fun <R, T> (suspend R.() -> T).startCoroutineDirect(
    receiver: R, completion: Continuation<T>
) {
    // Resume through the probed continuation rather than completion so debug probes see the
    // outcome.
    val actual = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The completion's thread context is installed only for the synchronous part and restored
        // even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actual)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw goes to the completion, not the caller; the return prevents resuming
        // it a second time.
        actual.resumeWithException(e)
        return
    }
    // A suspended block resumes the completion itself later, so resuming here would complete it
    // twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actual.resume(result as T)
    }
}


// Runs the block in the scope and returns its result, or COROUTINE_SUSPENDED while the scope is not complete
internal fun <R, T> invokeInScope(
    scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T
): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // Wrapping lets makeCompletingOnce treat a throw like any other outcome.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    // The block finished but children are still running, so the caller must wait.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

// Like invokeInScope, but a failure raised by the scope itself does not replace the block's own outcome
internal fun <R, T> invokeInScopeDirectly(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    @Suppress("INVISIBLE_MEMBER")
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause

        // Only a TimeoutCancellationException whose coroutine is this same scope is set aside; any other cause is rethrown.
        if (cause is TimeoutCancellationException && cause.coroutine === scope) {
            // The block's own result or exception takes precedence
            if (result is CompletedExceptionally) throw result.cause else return result
        }

        throw cause
    }
    return state.unboxState()
}
