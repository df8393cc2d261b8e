/*
 * Backs a RecyclerView list with a header row at position 0, one row per visible device, and an
 * optional footer row at the end. The setters for devices, show-all, footer and theme each trigger
 * a full rebind. getItemCount and getItemViewType derive the row layout from the same device
 * count, and onBindViewHolder subtracts the header to find a row's device. Clicks on device rows
 * and on the footer are funneled through two private listeners into one AdapterListener, which may
 * be null.
 */
package cc.zenbefen.export.devicestatus;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.zenbefen.export.R;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Device> devices = new ArrayList<>();
    private AdapterListener listener;
    private AppTheme theme;
    /**
     * When showAll is true the footer is never counted, whatever this flag says.
     */
    private boolean showFooter = false;
    private boolean showAll;

    @Override
    public int getItemCount() {
        // Example: three devices, two of them visible, footer on and showAll off gives 1 + 2 + 1 =
        // 4 rows: the header at 0, devices at 1 and 2, and the footer at 3. With showAll on, the
        // same list gives 1 + 3 = 4 rows and no footer.
        if (showAll) {
            return 1 + countVisibleDevices();
        }

        return 1 + countVisibleDevices() + (showFooter ? 1 : 0);
    }

    // 0 - device item, 1 - header, 2 - footer
    @Override
    public int getItemViewType(int position) {
        int itemType;
        if (position == 0) {
            itemType = 1;
        } else if ((position - 1) < countVisibleDevices()) {
            itemType = 0;
        } else {
            itemType = 2;
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows carry only layout content and theme, so only device rows are
        // bound; position - 1 skips the header.
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            Device device = getDevice(position - 1);
            deviceViewHolder.bindDevice(device);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.export_device_status_item, parent, false);
            DeviceViewHolder deviceViewHolder = new DeviceViewHolder(itemView);
            // The theme is applied once, when a holder is created; a null theme leaves the
            // layout's own styling.
            if (theme != null) {
                deviceViewHolder.applyTheme(theme);
            }
            deviceViewHolder.setListener(this.deviceClickListener);
            viewHolder = deviceViewHolder;
        } else if (viewType == 1) {
            View headerView = inflater.inflate(R.layout.export_device_status_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
            if (theme != null) {
                headerViewHolder.applyTheme(theme);
            }
            viewHolder = headerViewHolder;
        } else {
            View footerView = inflater.inflate(R.layout.export_device_status_footer, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(footerView);
            if (theme != null) {
                footerViewHolder.applyTheme(theme);
            }
            footerViewHolder.itemView.setOnClickListener(footerClickListener);
            viewHolder = footerViewHolder;
        }
        return viewHolder;
    }

    /**
     * Unlike the setters, this does not notify the RecyclerView, so the caller must refresh it.
     */
    public void clear() {
        this.devices.clear();
        this.theme = null;
    }

    public void setListener(AdapterListener adapterListener) {
        this.listener = adapterListener;
    }

    public void setTheme(AppTheme appTheme) {
        this.theme = appTheme;
        notifyDataSetChanged();
    }

    public void setDevices(List<Device> list) {
        this.devices.clear();
        this.devices.addAll(list);

        notifyDataSetChanged();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
        notifyDataSetChanged();
    }

    /**
     * Takes a zero-based device index. With showAll set it uses the raw list; otherwise it returns
     * the index-th device with a non-empty token, and an index beyond those throws
     * IllegalStateException.
     */
    private Device getDevice(int position) {
        if (showAll) {
            return this.devices.get(position);
        }

        int number = 0;
        for (Device device : this.devices) {
            if (!TextUtils.isEmpty(device.getToken())) {
                if (number == position) {
                    return device;
                }
                number++;
            }
        }
        throw new IllegalStateException("no device for position=" + position);
    }

    /**
     * Counts all devices when showAll is set, otherwise only those that
     * ProjectUtils.hasDeviceConnection accepts with false.
     */
    private int countVisibleDevices() {
        int number = 0;

        if (showAll) {
            return this.devices.size();
        }

        for (Device device : this.devices) {
            if (ProjectUtils.hasDeviceConnection(device, false)) {
                number++;
            }
        }
        return number;
    }

    /**
     * Forwards the id reported by a device row, or does nothing if no listener is set.
     */
    private DeviceViewHolder.DeviceClickListener deviceClickListener = new DeviceViewHolder.DeviceClickListener() {
        @Override
        public void onDeviceClick(int number) {
            if (DeviceStatusAdapter.this.listener != null) {
                DeviceStatusAdapter.this.listener.onDeviceClick(number);
            }
        }
    };

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceStatusAdapter.this.listener != null) {
                DeviceStatusAdapter.this.listener.onFooterClick();
            }
        }
    };

    public interface AdapterListener {
        void onDeviceClick(int id);

        void onFooterClick();
    }

}
