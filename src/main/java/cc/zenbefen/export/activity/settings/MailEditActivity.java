/*
 * Edits the recipient address of a Mail widget through a single email text field. loadWidget fills
 * the field, and saveWidget stores the address only if it passes the EmailValidator check. An
 * invalid entry that differs from the loaded value clears the recipient and shows a toast.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.zenbefen.export.R;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.UiUtil;

import org.apache.commons.validator.routines.EmailValidator;

public final class MailEditActivity extends AbstractEditActivity {

    public static Intent getStartIntent(Context context, int projectId, Mail widget) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", widget.getId());
        return intent;
    }

    private EditText editText;
    /**
     * Recipient as loaded, with null turned into "" so it can be compared with the field's text.
     */
    private String originalTo;
    private Mail mail;

    @Override
    protected void loadWidget(Widget widget) {
        super.loadWidget(widget);
        mail = (Mail) widget;
        originalTo = mail.getTo();
        if (originalTo == null) {
            originalTo = "";
        }
        editText.setText(originalTo);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();
        UiUtil.styleEditText(editText, appTheme);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.title_edit)).setText(R.string.title_mail_to);
        editText = (EditText) findViewById(R.id.edit);
        editText.setHint(R.string.hint_mail_edit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_mail;
    }

    /**
     * Invalid but unchanged text is left alone without a toast. For example, if the loaded
     * recipient was empty and the field is still "", the validator rejects it, but
     * TextUtils.equals returns true and nothing happens.
     */
    @Override
    protected void saveWidget() {
        String to = editText.getText().toString();
        if (EmailValidator.getInstance().isValid(to)) {
            mail.setTo(to);
        } else if (!TextUtils.equals(originalTo, to)) {
            Toast.makeText(this, R.string.error_email_validation_failed, Toast.LENGTH_LONG).show();
            mail.setTo(null);
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.EMAIL;
    }

}
