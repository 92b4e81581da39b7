/*
 * Builds the grid from two parallel resource arrays, chosen by the type extra: a typed array of
 * drawable ids and a string array of names, paired by index. Each pair becomes one map for a
 * SimpleAdapter. The ids are copied into an int array because the typed array is recycled before
 * any tap. The click handler then reads that copy by grid position.
 */
package com.fenberio.backgrounderaser;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of stickers to pick from. The extra "not_sticker" is 1 for the coloured stickers and 0
 * for the doodles, which the editor tints. A tap returns RESULT_OK with the drawable's resource
 * id under "sticker" and that same 0 or 1 under "value"; Back returns nothing.
 */
public class StickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // A missing extra defaults to 1, the coloured stickers. Any value other than 0 also picks
        // the sticker arrays, but it is returned unchanged under "value".
        final int type = getIntent().getIntExtra("not_sticker", 1);
        setTitle(type == 0 ? R.string.sticker_pick_doodle : R.string.sticker_pick_sticker);

        TypedArray images = getResources().obtainTypedArray(type == 0 ? R.array.doodle_images : R.array.sticker_images);
        // The names array must be at least as long as the images array, or names[i] throws
        // ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(type == 0 ? R.array.doodle_names : R.array.sticker_names);
        final int[] imageIds = new int[images.length()];
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            // An entry that is not a resource reference gives 0 here.
            imageIds[i] = images.getResourceId(i, 0);
            Map<String, Object> item = new HashMap<>();
            item.put("image", imageIds[i]);
            item.put("name", names[i]);
            items.add(item);
        }
        // Recycled only after every id has been copied, because reading a recycled typed array
        // throws.
        images.recycle();

        GridView grid = findViewById(R.id.sticker_grid);
        // The from keys map in order onto the to view ids: "image", an Integer resource id, goes
        // to the image view and "name" to the text view.
        grid.setAdapter(new SimpleAdapter(this, items, R.layout.sticker_item, new String[]{"image", "name"},
                new int[]{R.id.sticker_item_image, R.id.sticker_item_name}));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The position indexes imageIds directly, because the grid items were added in the
                // same order as the ids.
                result.putExtra("sticker", imageIds[position]);
                result.putExtra("value", type);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
