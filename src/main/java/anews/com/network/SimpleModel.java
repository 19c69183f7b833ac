package anews.com.network;

import anews.com.App;

/**
 * Base of the *Info models: a request starts with startNewRequest(), hands partial results on with
 * setOnNextData(), and ends with setData(), stopRequest() or setError().
 */
public class SimpleModel<D, S> extends ModelBase<D, S> {

    public RestApi getRestApi() {
        return App.getInstance().getRestApi();
    }

    public void startNewRequest() {
        setModelState(ModelState.IS_UPDATING);
    }

    public void stopRequest() {
        setModelState(ModelState.ON_COMPLETED);
    }

    public void setData(D data) {
        updateModel(data, getState(), ModelState.ON_COMPLETED);
    }

    public void setData(D data, S state) {
        updateModel(data, state, ModelState.ON_COMPLETED);
    }

    public void setOnNextData(D data) {
        updateModel(data, getState(), ModelState.ON_NEXT);
    }

    public void setState(S state) {
        setStateOnly(state);
    }

    public void setError(ModelError error) {
        notifyError(error);
    }

    public void setError(Throwable e) {
        notifyError(ErrorUtils.parseErrorThrowable(e).getModelError());
    }
}
