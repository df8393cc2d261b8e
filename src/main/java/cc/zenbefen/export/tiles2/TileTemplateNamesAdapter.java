/*
 * Turns a list of tile templates into the display strings of a text wheel picker, one per
 * template, in the same order.
 */
package cc.zenbefen.export.tiles2;

import android.content.Context;
import android.text.TextUtils;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.widget.picker.TextWheelAdapter;

import java.util.LinkedList;
import java.util.List;

public final class TileTemplateNamesAdapter extends TextWheelAdapter {

    public TileTemplateNamesAdapter(Context context) {
        super(context);
    }

    public void setTemplates(List<TileTemplate> templates) {
        LinkedList<String> names = new LinkedList<>();
        for (TileTemplate template : templates) {
            // Null or empty names are replaced by the hint_template string, so each template still
            // gets a row and wheel indexes stay aligned with the template list.
            if (TextUtils.isEmpty(template.getName())) {
                names.add(context.getString(R.string.hint_template));
            } else {
                names.add(template.getName());
            }
        }
        setItems(names);
    }

}
