/*
 * Shows the files of the app's game2016avatar folder as a grid of reduced thumbnails and returns
 * the tapped file's path to the caller. The folder is listed once in onCreate into mPhotos, and
 * the adapter and the click listener both index that same array by position.
 */
package jp.brinerix.couple.avatarmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The saved photos of the main screen's photo folder, newest first. A tap returns RESULT_OK with
 * the photo's path under "Key"; Back returns nothing.
 */
public class HistoryActivity extends Activity
{
    private File[] mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The same folder as MainBaseActionActivity's rootPath.
        File root = getExternalFilesDir(null) == null ? getFilesDir() : getExternalFilesDir(null);
        // listFiles returns null when the folder does not exist or can't be listed.
        File[] photos = new File(root, "game2016avatar").listFiles();
        // The null case becomes an empty array, so the grid is simply empty.
        mPhotos = photos == null ? new File[0] : photos;
        // File ordering compares path names, so the reverse sort puts names that sort later first.
        Arrays.sort(mPhotos, Collections.reverseOrder());

        GridView gridView = findViewById(R.id.historyGridView);
        gridView.setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount() {
                return mPhotos.length;
            }

            @Override
            public Object getItem(int position) {
                return mPhotos[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is built on each call and convertView is not reused.
                ImageView imageView = new ImageView(HistoryActivity.this);
                imageView.setAdjustViewBounds(true);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, so a 1080 x 1920
                // photo becomes 270 x 480.
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(mPhotos[position].getPath(), options));
                // A GridView child needs AbsListView layout parameters; the height follows the
                // image because setAdjustViewBounds is on.
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The caller reads the path back from the result under "Key".
                data.putExtra("Key", mPhotos[position].getPath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
