package common.base.mvvm.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import common.base.mvvm.actuator.ActivityActuator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A LiveData of a request's result that also carries its failure message and exception.
 * Written in Java so that both {@code failureMessage = x} and {@code setFailureMessage(x)} work.
 * Every outcome (value, failure, exception) reaches the actuators registered with
 * {@link #observeActuator}, followed by onComplete.
 */
public class CommonLiveData<T> extends MutableLiveData<T> {

    private static final int SUCCESS = 0, FAILURE = 1, EXCEPTION = 2;

    private static final class Outcome {
        final int kind;
        final Object payload;

        Outcome(int kind, Object payload) {
            this.kind = kind;
            this.payload = payload;
        }
    }

    private final MutableLiveData<Outcome> outcome = new MutableLiveData<>();
    private String failureMessage;
    private Throwable exception;

    @Override
    public void setValue(T value) {
        super.setValue(value);
        outcome.setValue(new Outcome(SUCCESS, value));
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String message) {
        failureMessage = message;
        outcome.setValue(new Outcome(FAILURE, message));
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable throwable) {
        exception = throwable;
        outcome.setValue(new Outcome(EXCEPTION, throwable));
    }

    @SuppressWarnings("unchecked")
    public void observeActuator(LifecycleOwner owner, Function1<ActivityActuator<T>, Unit> block) {
        ActivityActuator<T> actuator = new ActivityActuator<>();
        block.invoke(actuator);
        outcome.observe(owner, result -> {
            if (result.kind == SUCCESS) actuator.deliverSuccess((T) result.payload);
            else if (result.kind == FAILURE) actuator.deliverFailure((String) result.payload);
            else actuator.deliverException((Throwable) result.payload);
        });
    }
}
