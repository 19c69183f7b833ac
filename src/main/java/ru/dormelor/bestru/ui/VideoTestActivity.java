/*
 * Test screen that loads a video test page in a WebView with JavaScript and a chrome client, and
 * shows the outcome of a reference experiment in a TextView. The experiment holds one item
 * strongly through an array and a list, and holds another through a weak wrapper. It renames the
 * strong item, asks for garbage collection and prints all three.
 */
package ru.dormelor.bestru.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import anews.com.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoTestActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        findViewById(R.id.activity_edit_category_btn_clear_search).setOnClickListener(this);
        testWeak();
        WebView web = (WebView) findViewById(R.id.webView1);
		web.loadUrl("http://media-samples.example/tests/video/");
		
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
    }
    
    
    /**
     * a1 is shared by the array and the list, so renaming it to "a2" shows "a2" in both; the weak
     * entry prints "str " plus its referent, or "str null" if it was cleared.
     */
    private void testWeak(){
    	NamedItem a1 = new NamedItem("a1");
        NamedItem b1 = new NamedItem("b1");
        NamedItem items [] = new NamedItem[2];
        items[0] = a1;
        List <NamedItem> list = new ArrayList<VideoTestActivity.NamedItem>();
        List <myWeak<NamedItem>> lweak = new ArrayList<VideoTestActivity.myWeak<NamedItem>>();
        lweak.add(new myWeak<VideoTestActivity.NamedItem>(b1));
        list.add(a1);
        a1.mName="a2";
        System.gc();
        ((TextView)findViewById(R.id.text)).setText("list " + list.get(0) + " array " + items[0] + " weaklist b1 " + String.valueOf(lweak.get(0)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Weak reference whose text form exposes the current referent.
	 */
	class myWeak<T> extends WeakReference<T>{

		public myWeak(T object) {
			super(object);
		}
		@Override
		public String toString() {
			return "str " + String.valueOf(get());
		}
		
	}
	
	class NamedItem{
		String mName;
		
		public NamedItem(String mName) {
			this.mName = mName;
		}
		@Override
		public String toString() {
			return mName;
		}
	}
}
