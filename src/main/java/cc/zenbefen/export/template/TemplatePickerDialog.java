/*
 * A bottom-sheet wheel that picks one tile template of a DeviceTiles widget. newInstance stores
 * the project and widget ids as arguments. onCreateDialog reads them from the saved state, or from
 * the arguments when there is none. configureWheel loads the widget's templates into the adapter,
 * maps each wheel index to a template id and preselects an entry. onChanged keeps
 * selectedTemplateId in step with the wheel. onClose passes the widget id and the chosen template
 * id to the activity and the parent fragment, whichever of them implements
 * TemplateSelectionListener.
 */
package cc.zenbefen.export.template;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import cc.zenbefen.export.tiles2.TileTemplateNamesAdapter;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.WheelBottomSheetDialog;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public final class TemplatePickerDialog extends WheelBottomSheetDialog {

	/**
	 * Maps wheel position to template id. It is filled in configureWheel in list order.
	 */
	private SparseIntArray templateIdsByIndex = new SparseIntArray();
	private int selectedTemplateId;
	/**
	 * True only when the bundle contained template_id, that is, when the dialog is rebuilt from
	 * saved state. The arguments from newInstance never contain that key.
	 */
	private boolean hasRestoredTemplate;

	private int projectId;
	private int widgetId;

	public static TemplatePickerDialog newInstance(int projectId, int widgetId) {
		TemplatePickerDialog d = new TemplatePickerDialog();
		Bundle args = new Bundle(2);
		args.putInt("project_id", projectId);
		args.putInt("widget_id", widgetId);
		d.setArguments(args);
		return d;
	}

	@Override
	protected String getTitle() {
		return getString(AppResources.StringIds.prompt_select_template);
	}

	@Override
	protected AbstractWheelTextAdapter createAdapter(Context context) {
		return new TileTemplateNamesAdapter(context);
	}

	@Override
	public void onChanged(WheelView wheelView, int oldValue, int newValue) {
		((TileTemplateNamesAdapter) wheelAdapter).setSelectedIndex(newValue);

		// A position with no mapped template returns -1 and keeps the previous selection.
		int templateId = templateIdsByIndex.get(newValue, -1);
		if (templateId != -1) {
			selectedTemplateId = templateId;
		}
	}

	@Override
	protected void configureWheel(WheelView wheelView, AbstractWheelTextAdapter wheelAdapter) {
		TileTemplateNamesAdapter wAdapter = (TileTemplateNamesAdapter) wheelAdapter;

		ZenbefenBaseApp application = (ZenbefenBaseApp) getActivity().getApplication();

		Project project = application.getProject(projectId);
		if (project != null) {
			// widgetId must refer to a DeviceTiles widget, or this cast throws. A missing widget
			// leaves the wheel unconfigured.
			DeviceTiles deviceTiles = (DeviceTiles) project.getWidget(widgetId);
			if (deviceTiles != null) {
				ArrayList<TileTemplate> templates = deviceTiles.getTemplates();
				wAdapter.setTemplates(templates);

				int ind = 0;
				int selectedIndex = 0;
				for (TileTemplate template : templates) {
					// Example: template ids [7, 3, 9] with a restored id of 3 give selectedIndex
					// 1. A restored id of 5, which is not in the list, leaves the index at 0 and
					// selects id 7.
					templateIdsByIndex.put(ind, template.getId());
					if (hasRestoredTemplate && template.getId() == selectedTemplateId) {
						selectedIndex = ind;
					}
					ind++;
				}

				// The first template is selected unless a restored one is found; an empty template
				// list would throw here.
				selectedTemplateId = templates.get(selectedIndex).getId();
				// The adapter's highlight and the wheel position are set to the same index, so
				// they agree on the first display.
				wAdapter.setSelectedIndex(selectedIndex);
				wheelView.setCurrentItem(selectedIndex);
			}
		}
	}

	@Override
	protected void onClose() {
		// These checks are independent, so if both the activity and the parent fragment implement
		// the listener, both are notified.
		if (getActivity() instanceof TemplateSelectionListener) {
			((TemplateSelectionListener) getActivity()).onTemplateSelected(widgetId, selectedTemplateId);
		}
		if (getParentFragment() instanceof TemplateSelectionListener) {
			((TemplateSelectionListener) getParentFragment()).onTemplateSelected(widgetId, selectedTemplateId);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On first creation the arguments take the place of saved state, so one code path reads
		// the ids.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		if (savedInstanceState != null) {
			projectId = savedInstanceState.getInt("project_id");
			widgetId = savedInstanceState.getInt("widget_id");
			// getInt returns 0 for a missing key. That is why hasRestoredTemplate checks
			// containsKey instead of trusting this value.
			selectedTemplateId = savedInstanceState.getInt("template_id");
			hasRestoredTemplate = savedInstanceState.containsKey("template_id");
		}
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("project_id", projectId);
		outState.putInt("widget_id", widgetId);
		// Saving the current choice lets configureWheel select it again after the dialog is
		// recreated.
		outState.putInt("template_id", selectedTemplateId);
	}

	public interface TemplateSelectionListener {
		void onTemplateSelected(int widgetId, int templateId);
	}
}
