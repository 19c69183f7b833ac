package anews.com.model.news;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.dto.PostData;
import anews.com.network.SimpleModel;
import anews.com.preferences.ProfilePreferences;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopNewsInfo extends SimpleModel<ArrayList<PostData>, Void> {

    // MARK get Top news by region
    public void getTopByRegion() {
        // The callback is asynchronous; this method neither calls startNewRequest nor reports
        // failures.
        getRestApi().getNewTopByRegion(ProfilePreferences.getInstance().getRegion()).enqueue(new Callback<ArrayList<PostData>>() {
            @Override
            public void onResponse(Call<ArrayList<PostData>> call, Response<ArrayList<PostData>> response) {
                // The body can be null on an unsuccessful response; it is only passed on to
                // saveNews and setData when present.
                if (response.isSuccessful() && response.body() != null) {
                    saveNews(response.body());
                    setData(response.body());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PostData>> call, Throwable t) {

            }
        });
    }

    // MARK save news
    private void saveNews(final ArrayList<PostData> news) {
        DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(news);
    }
}
