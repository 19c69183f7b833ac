/*
 * Reads the user's subscribed categories from the local database on a computation thread, converts
 * them into a flat list of header and source rows, and passes that list to setData on the Android
 * main thread. getUserSubscriptions calls the base model's startNewRequest and then runs the same
 * load as loadCategoriesFromCache, which can also be called on its own.
 */
package anews.com.model.widget;

import anews.com.model.DBHelperFactory;
import anews.com.model.categories.dto.CategoryData;
import anews.com.model.widget.dto.WidgetSourceItem;
import anews.com.model.widget.rx.RxDataWidgetSubscribesConverter;
import anews.com.network.SimpleModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class WidgetSubscriptionsInfo extends SimpleModel<ArrayList<WidgetSourceItem>, Void> {

	public void getUserSubscriptions(){
		startNewRequest();
		loadCategoriesFromCache();
	}

	public void loadCategoriesFromCache() {
		getCacheSubscribesObserver()
				.map(new RxDataWidgetSubscribesConverter())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<WidgetSourceItem>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(ArrayList<WidgetSourceItem> widgetSourceItems) {
						// Runs on the main thread because of observeOn; the source emits a single
						// list, so this is reached at most once per load.
						setData(widgetSourceItems);
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	private Observable<ArrayList<CategoryData>> getCacheSubscribesObserver(){
		// The empty list is only a seed for just: the map below discards it and returns the DAO
		// result, so the query runs on the computation scheduler set by subscribeOn.
		return Observable.just(new ArrayList<CategoryData>())
				.subscribeOn(Schedulers.computation())
				.map(new Function<ArrayList<CategoryData>, ArrayList<CategoryData>>() {
					@Override
					public ArrayList<CategoryData> apply(ArrayList<CategoryData> categoryData) throws Exception {
						return DBHelperFactory.getHelper().getCategoryDataDao().getUserSubs();
					}
				});
	}
}
