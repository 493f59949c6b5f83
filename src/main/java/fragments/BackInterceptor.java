package fragments;

/**
 * A fragment that wants to handle the back key itself. When it intercepts, it runs the given
 * task once it is done, to let the back step go on.
 */
public interface BackInterceptor {

    boolean isInterceptingBack();

    void interceptBack(Runnable proceed);
}
