package anews.com.utils;

import androidx.appcompat.app.AppCompatActivity;

import anews.com.App;
import anews.com.model.Model;
import anews.com.network.ModelBase;
import anews.com.network.SimpleModel;

/**
 * Base activity of the program: gives its screens the App, the Model and listener registration.
 */
public abstract class AppActivity extends AppCompatActivity {

    public App getApp() {
        return (App) getApplication();
    }

    public Model getModel() {
        return getApp().getModel();
    }

    /**
     * Adds the listener to the model; the screens remove it themselves when they pause.
     */
    public void registerModelListener(SimpleModel model, ModelBase.Listener listener) {
        model.addListener(listener);
    }
}
