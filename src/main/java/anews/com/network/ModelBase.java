package anews.com.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a model's data, its own state and the request progress, and tells every registered
 * Listener when they change.
 */
public abstract class ModelBase<D, S> {

    public interface Listener<D, S> {
        void onStateChanged(ModelData<D, S> data);

        void onError(ModelError e);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private D mData;
    private S mState;
    private ModelState mModelState;

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Only the listener goes; isClearData changes nothing: the data and state stay, as screens
     * that pass true (CatalogRootFragment, SourceFragment) redraw from them on resume.
     */
    public void removeListener(Listener listener, boolean isClearData) {
        mListeners.remove(listener);
    }

    public D getData() {
        return mData;
    }

    public S getState() {
        return mState;
    }

    public boolean isUpdating() {
        return mModelState == ModelState.IS_UPDATING;
    }

    public boolean isNext() {
        return mModelState == ModelState.ON_NEXT;
    }

    public boolean isCompleted() {
        return mModelState == ModelState.ON_COMPLETED;
    }

    protected void updateModel(D data, S state, ModelState modelState) {
        mData = data;
        mState = state;
        mModelState = modelState;
        notifyStateChanged();
    }

    protected void setModelState(ModelState modelState) {
        mModelState = modelState;
        notifyStateChanged();
    }

    protected void setStateOnly(S state) {
        mState = state;
    }

    protected void notifyStateChanged() {
        ModelData<D, S> modelData = ModelData.createModel(mData, mState);
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged(modelData);
        }
    }

    protected void notifyError(ModelError error) {
        mModelState = null;
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onError(error);
        }
    }
}
