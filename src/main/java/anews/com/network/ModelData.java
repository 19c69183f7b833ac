/*
 * Generic holder pairing a data value with a state value; the factories set one field or both, and
 * any field not given stays null.
 */
package anews.com.network;

public class ModelData<DataType, State> {

    private DataType mData;
    private State mState;

    /**
     * Returns the raw type, so callers get unchecked access to data and state.
     */
    public static <DataType, State> ModelData createModelWithState(State state) {
        ModelData model = new ModelData<>();
        model.setState(state);
        return model;
    }

    public static <DataType, State> ModelData createModelWithData(DataType data) {
        ModelData model = new ModelData<>();
        model.setData(data);
        return model;
    }

    public static <DataType, State> ModelData createModel(DataType data, State state) {
        return new ModelData<>(data, state);
    }

    public ModelData(){}

    /**
     * Despite the parameter names, result becomes the data and error becomes the state.
     */
    public ModelData(DataType result, State error) {
        mData = result;
        mState = error;
    }

    public DataType getData() {
        return mData;
    }

    public void setData(DataType data) {
        this.mData = data;
    }

    public State getState() {
        return mState;
    }

    public void setState(State modelState) {
        this.mState = modelState;
    }
}
