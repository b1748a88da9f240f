package com.zenlara.shop.wallet.fragment.simswitch;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.model.PlanData;

import java.util.ArrayList;
import java.util.Date;

/**
 * SIM 切替画面のプラン一覧のアダプタ.<br>
 * 1 行にプラン名、日数、状態と日付を表示し、状態に応じたボタン (利用、設定方法、再ダウンロード) を 1 つ出す。
 * 利用終了日時のあるプランは、その日時に {@link OnCountDownFinishListener} へ通知する。
 */
public class PlanDataAdapter extends RecyclerView.Adapter<PlanDataAdapter.ViewHolder> {
    /**
     * The list is held by reference, not copied. It must not be null, since getItemCount and
     * onBindViewHolder read it without a check.
     */
    private ArrayList<PlanData> mDataList;
    private OnItemClickListener mOnItemClickListener;
    private OnCountDownFinishListener mOnCountDownFinishListener;
    /**
     * Bound to the main looper so countdowns run on the UI thread. It is shared by every row,
     * which is why detaching clears all pending countdowns at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 行のボタンの通知先.
     */
    public interface OnItemClickListener {
        /** 利用可能なプランの「利用する」. */
        void onUsePlan(int position, PlanData data);

        /** 再ダウンロード可能なプランの「再ダウンロード」. */
        void onRedownload(int position, PlanData data);

        /** 利用中のプランの「設定方法」. */
        void onShowSetting(int position, PlanData data);
    }

    /**
     * 利用終了日時になったときの通知先.
     */
    public interface OnCountDownFinishListener {
        void onCountDownFinish(int position, PlanData data);
    }

    /**
     * @param dataList 表示するプラン
     */
    public PlanDataAdapter(ArrayList<PlanData> dataList) {
        mDataList = dataList;
    }

    /**
     * 表示するプランを入れ替える.
     * @param dataList 表示するプラン
     */
    public void updateData(ArrayList<PlanData> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * @param listener ボタンの通知先
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * @param listener 利用終了日時の通知先
     */
    public void setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        mOnCountDownFinishListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PlanData data = mDataList.get(position);

        holder.tvProductName.setText(data.getProductName());
        holder.tvDays.setText(data.getPurchaseDays() + "日間");

        // When a use end date is present, the date line shows it instead of the expiry date.
        final Date endDate = data.getUseEndDate();
        if (endDate != null) {
            holder.tvDate.setText("利用終了: " + data.getUseEndDateText());
        } else {
            holder.tvDate.setText("有効期限: " + data.getExpireDateText());
        }

        String status;
        String action = null;
        switch (data.getPlanDataStatus()) {
            case PlanData.AVAILABLE:
                status = "利用可能";
                action = "利用する";
                break;
            case PlanData.NOT_AVAILABLE:
                status = "利用不可";
                break;
            case PlanData.USING:
                status = "利用中";
                action = "設定方法";
                break;
            case PlanData.REDOWNLOADABLE:
            case PlanData.REDOWNLOADABLE_OVERRIDE:
                status = "ダウンロード未完了";
                action = "再ダウンロード";
                break;
            // Any other status shows as expired, with no button.
            default:
                status = "期限切れ";
                break;
        }
        holder.tvStatus.setText(status);
        if (action == null) {
            holder.btAction.setVisibility(View.GONE);
        } else {
            holder.btAction.setText(action);
            holder.btAction.setVisibility(View.VISIBLE);
        }
        holder.btAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                // This may be RecyclerView.NO_POSITION (-1) if the row was removed before the
                // click. It is passed on as is.
                int position = holder.getAdapterPosition();
                // The status is read again at click time. At bind time the button is visible only
                // for AVAILABLE, USING and the two redownload states, so the default branch stands
                // for redownload.
                switch (data.getPlanDataStatus()) {
                    case PlanData.AVAILABLE:
                        mOnItemClickListener.onUsePlan(position, data);
                        break;
                    case PlanData.USING:
                        mOnItemClickListener.onShowSetting(position, data);
                        break;
                    default:
                        mOnItemClickListener.onRedownload(position, data);
                        break;
                }
            }
        });

        // A rebound row drops the countdown of the plan it showed before.
        if (holder.countDown != null) {
            mHandler.removeCallbacks(holder.countDown);
            holder.countDown = null;
        }
        // Only a future end date is scheduled. A plan whose end has already passed gets no
        // notification from here.
        if (endDate != null && endDate.after(new Date())) {
            holder.countDown = new Runnable() {
                @Override
                public void run() {
                    if (mOnCountDownFinishListener != null) {
                        // The position is read when the countdown fires, not when it was
                        // scheduled, so it can be -1 by then.
                        mOnCountDownFinishListener.onCountDownFinish(holder.getAdapterPosition(), data);
                    }
                }
            };
            // The delay is the time left; for example, an end 90 seconds away gives 90000 ms.
            mHandler.postDelayed(holder.countDown, endDate.getTime() - System.currentTimeMillis());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops every pending countdown so none fires after the list is detached. Rows bound again
        // after a reattach schedule new ones.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 1 行分のビュー (item_plan_data).
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvProductName;
        final TextView tvDays;
        final TextView tvStatus;
        final TextView tvDate;
        final Button btAction;
        /** この行のプランの利用終了の通知. ない場合は null. */
        Runnable countDown;

        ViewHolder(View view) {
            super(view);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvDays = (TextView) view.findViewById(R.id.tv_days);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            btAction = (Button) view.findViewById(R.id.bt_action);
        }
    }
}
