package com.solnotec.android.midlet;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotec.jbed.android.midlet.aaaaaaaaaa.R;

import java.util.ArrayList;

public class MidletActivity extends ListActivity implements AdapterView.OnItemClickListener {

    private static final boolean DEBUG = false;
    private static String ROOT;
    private static final String TAG = "MidletActivity";
    
    
    private static final String JBED_PACKAGE_NAME = "com.altevan.android.jbed";
    private static final String JBED_AMS_ACTIVITY_NAME = "com.altevan.android.jbed.app.JbedAppActivity";
    
    private ArrayList<String> midletNames = new ArrayList<String>();
    private ArrayList<Bitmap> midletIcons = new ArrayList<Bitmap>();
    private ArrayList<Integer> midletNos = new ArrayList<Integer>();
    
    private void getMidletInfo(final String root) {
        
        ROOT = root;

        // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
        Cursor cursor = managedQuery(
                                    JbedProvider.Midlets.CONTENT_URI, //URI
                                    null, //projection
                                    null, //selection
                                    null, //selection args
                                    JbedProvider.Midlets.NO + " ASC"); //sort order
        // A null cursor is treated like an empty result, leaving both lists empty.
        while (cursor != null && cursor.moveToNext()) {
            String tmpRoot = cursor.getString(cursor.getColumnIndexOrThrow(JbedProvider.Midlets.ROOT));
            // Only rows whose root matches the requested root are shown.
            if (!tmpRoot.equals(root)) {
                continue;
            }

            int no = cursor.getInt(cursor.getColumnIndexOrThrow(JbedProvider.Midlets.NO));

            // Rows numbered 0 are never listed.
            if(no == 0) {
                continue;
            }
            // midletNames, midletIcons and midletNos are filled together, so index i in each
            // refers to the same row.
            midletNos.add(no);
            midletNames.add(cursor.getString(
                    cursor.getColumnIndexOrThrow(JbedProvider.Midlets.NAME)));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(JbedProvider.Midlets.ICON_PATH));
            if (TextUtils.isEmpty(path)) {
                midletIcons.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            } else {
                // decodeFile returns null for a file it cannot read or decode, and that row then
                // shows no icon.
                midletIcons.add(BitmapFactory.decodeFile(path));
            }
        }
    }
    
    private void launchMidlet(final String root, final int no) {
        
        Intent intent = new Intent();
        // The intent names the Jbed app activity directly, so it only resolves when that package
        // is installed.
        intent.setComponent(new ComponentName(JBED_PACKAGE_NAME, JBED_AMS_ACTIVITY_NAME));
        intent.putExtra("root", root);
        intent.putExtra("no", no);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String build = getPackageName();
        // ROOT is the package name from its last 's' onward, so "com.example.apps12" gives "s12".
        // With no 's', ROOT keeps its earlier static value.
        int pos = build.lastIndexOf('s');
        if (pos != -1) {
            ROOT = build.substring(pos);
        }
        getMidletInfo(ROOT);
        // A single entry is launched at once by its number, and this activity closes without
        // showing a list.
        if(midletNames.size() == 1) {
            launchMidlet(ROOT, midletNos.get(0));
            finish();
        } else {
            setListAdapter(new EfficientAdapter(this));
            getListView().setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
       
        // This guard also covers the case where onCreate found no 's' and ROOT was never set.
        if(ROOT == null)
            return;
        
        if(parent.getAdapter().getItem(position) != null) {
            // List position p launches the number stored with row p.
            launchMidlet(ROOT, midletNos.get(position));
        }
    }
    
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap mIcon1;
        private Bitmap mIcon2;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            mIcon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        }

        public int getCount() {
            return midletNames.size();
        }

        public Object getItem(int position) {
            // This returns the boxed position, so it is never null.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(midletNames.get(position));
            holder.icon.setImageBitmap(midletIcons.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
    
    static public class JbedProvider {
        
        private static final String AUTHORITY = "jbed";
        
        static public class Midlets {
            
            //Table names
            public static final String TABLE_NAME = "midlets"; 
            
            //Table columns
            public static final String _ID = "_id";
            public static final String NAME = "name";
            public static final String ROOT = "root";
            public static final String NO = "no";
            /**
             * The icon file path is read from the "_data" column.
             */
            public static final String ICON_PATH = "_data";
            public static final String HAS_SHORT_CUT = "has_short_cut";
            public static final String _COUNT = "_count";
            public static final String SUBITEM_COUNT = "subitem_count";
            
            //Paths
            public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
        };
        
    }
    
}
