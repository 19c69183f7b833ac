/*
 * Loads the category list from the REST API on a new background thread and stores every category
 * in the local database inside one transaction. It then hands the result to the main thread
 * through SimpleModel's setData, or passes any thrown error to setError. getFirstCategories also
 * sets up first-run subscriptions. For an authorized user it copies the server's per-region
 * subscriptions into the category, stream and feed tables. When there are none, or the
 * first-subscribe flag is already set, it subscribes the default categories of the saved region. A
 * failed response or empty body becomes a ModelThrowException, which ends the chain in onError.
 */
package anews.com.model.categories;

import android.annotation.SuppressLint;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategoriesListData;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.categories.dto.DefaultCategoriesData;
import anews.com.model.news.dto.SourceSyncState;
import anews.com.model.profile.dto.UserSourceSubscribesData;
import anews.com.model.profile.dto.UserSubscribesData;
import anews.com.network.ModelError;
import anews.com.network.RestApi;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.AppUtils;

import com.j256.ormlite.misc.TransactionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import retrofit2.Response;

public class CategoriesInfo extends SimpleModel<CategoriesListData, Void> {


	@SuppressLint("CheckResult")
	public void getCategories() {
		startNewRequest();

		// The RestApi emitted here only starts the chain; the map step calls getRestApi() again,
		// and subscribeOn keeps the blocking execute() off the main thread.
		Observable.just(getRestApi())
				.subscribeOn(Schedulers.newThread())
				.map(new Function<RestApi, CategoriesListData>() {
					@Override
					public CategoriesListData apply(RestApi restApi) throws Exception {
						final Response<CategoriesListData> response = getRestApi().getCategories().execute();
						// A non-2xx response and a successful response with no body both count as
						// errors.
						if (response.isSuccessful() && response.body() != null) {

							// One transaction for all categories means a failure partway rolls
							// back the rows already written, and the exception reaches onError.
							TransactionManager.callInTransaction(
									DBHelperFactory.getHelper().getCategoryDataDao().getConnectionSource(),
									new Callable<Void>() {
										@Override
										public Void call() throws Exception {
											// Categories arrive keyed by string, and only the
											// values are stored; createOrUpdate overwrites a row
											// with the same id, so repeated loads do not add
											// duplicates.
											Iterator iterator = response.body().getCategoryData().keySet().iterator();
											while (iterator.hasNext()) {
												String key = (String) iterator.next();
												DBHelperFactory.getHelper().getCategoryDataDao().createOrUpdate(
														response.body().getCategoryData().get(key));
											}

											return null;
										}
									});

							// observeOn delivers this body to onNext on the main thread.
							return response.body();
						} else
							throw new ModelThrowException(ModelError.Unknown);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.Observer<CategoriesListData>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(CategoriesListData categoriesListData) {
						// setData and setError always run on the main thread.
						setData(categoriesListData);
					}

					@Override
					public void onError(Throwable e) {
						setError(e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@SuppressLint("CheckResult")
	public void getFirstCategories() {
		startNewRequest();

		Observable.just(getRestApi())
				.subscribeOn(Schedulers.newThread())
				.map(new Function<RestApi, CategoriesListData>() {
					@Override
					public CategoriesListData apply(RestApi restApi) throws Exception {

						// Fetches and saves categories exactly as getCategories does; the
						// subscription steps below run only after the categories are stored.
						final Response<CategoriesListData> response = getRestApi().getCategories().execute();
						if (response.isSuccessful() && response.body() != null) {

							TransactionManager.callInTransaction(
									DBHelperFactory.getHelper().getCategoryDataDao().getConnectionSource(),
									new Callable<Void>() {
										@Override
										public Void call() throws Exception {
											Iterator iterator = response.body().getCategoryData().keySet().iterator();
											while (iterator.hasNext()) {
												String key = (String) iterator.next();
												DBHelperFactory.getHelper().getCategoryDataDao().createOrUpdate(
														response.body().getCategoryData().get(key));
											}

											return null;
										}
									});

							// Only signed-in users have server subscriptions to restore; if this
							// call fails the request ends in an error, even though the categories
							// are already saved.
							if (AppUtils.isAuthorized()) {
								Response<UserSubscribesData> callSubs = restApi.getUserSubscribes().execute();
								if (callSubs.isSuccessful()) {
									final UserSubscribesData data = callSubs.body();
									// Subscriptions are restored only when at least one region has
									// sources; otherwise the first-subscribe flag is raised so the
									// defaults below are applied.
									if (data.getRegions() != null && data.getRegions().getSources() != null &&
											data.getRegions().getSources().size() != 0) {

										TransactionManager.callInTransaction(DBHelperFactory.getHelper().getConnectionSource(),
												new Callable<Object>() {
													@Override
													public Object call() throws Exception {
														// For each source in each region, the category is
														// subscribed at its saved position and its streams
														// and feeds are marked SUBSCRIBED, all in a single
														// transaction.
														for (String regionKey : data.getRegions().getSources().keySet()) {
															ArrayList<UserSourceSubscribesData> userSourceSubscribesDatas = data.getRegions().getSources().get(regionKey);
															for (int i = 0; i < userSourceSubscribesDatas.size(); i++) {
																DBHelperFactory.getHelper().getCategoryDataDao().subscribeCategory(
																		userSourceSubscribesDatas.get(i).getId(),
																		userSourceSubscribesDatas.get(i).getPos());
																DBHelperFactory.getHelper().getStreamDataDao().subscribeStreams(
																		userSourceSubscribesDatas.get(i).getStreams(), SourceSyncState.SUBSCRIBED);
																DBHelperFactory.getHelper().getFeedDataDao().subscribeFeeds(
																		userSourceSubscribesDatas.get(i).getFeeds(), SourceSyncState.SUBSCRIBED);
															}
														}
														return null;
													}
												});
									} else
										ProfilePreferences.getInstance().setIsNeedFirstSubscribe(true);
								} else
									throw new ModelThrowException(ModelError.Unknown);
							}

							// The flag can also be set from an earlier run, so guests reach this
							// branch too; it is cleared only after the defaults are stored.
							if (ProfilePreferences.getInstance().isNeedFirstSubscribe()) {
								Response<DefaultCategoriesData> callDefCats = restApi.getDefaultCategories().execute();
								if (callDefCats.isSuccessful() && callDefCats.body() != null) {
									DefaultCategoriesData data = callDefCats.body();
									String region = ProfilePreferences.getInstance().getRegion();
									// Looks up the defaults by the saved region key and passes
									// whatever the map holds for that region.
									DBHelperFactory.getHelper().getCategoryDataDao().
											subscribeDefaultCategories(data.getDefaultCategoryData().get(region));
									ProfilePreferences.getInstance().setIsNeedFirstSubscribe(false);
									// The subscription help is shown only after the defaults are
									// applied; in the other branch it is removed.
									GlobalPreferences.getInstance().showSubsHelp();
								} else
									throw new ModelThrowException(ModelError.Unknown);
							} else
								GlobalPreferences.getInstance().removeSubsHelp();

							return response.body();
						} else
							throw new ModelThrowException(ModelError.Unknown);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.Observer<CategoriesListData>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(CategoriesListData categoriesListData) {
						setData(categoriesListData);
					}

					@Override
					public void onError(Throwable e) {
						setError(e);
					}

					@Override
					public void onComplete() {

					}
				});
	}


	public void setUserCategories(final LinkedList<CategoryData> categoryData) {

		GlobalPreferences.getInstance().categorySelected();
	}

	/**
	 * Reads from the last loaded data, keyed by the saved region; returns null before any load
	 * succeeds, and also when the region has no entry.
	 */
	public ArrayList<CategoryData> getCategoryDataByUserRegion() {
		if (getData() != null) {
			String region = ProfilePreferences.getInstance().getRegion();
			return getData().getCategoryData().get(region);
		} else
			return null;
	}
}
