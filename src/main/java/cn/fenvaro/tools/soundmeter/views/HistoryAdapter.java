/*
 * Binds each History record to a list row that shows its title or start time, duration, status and
 * min/avg/max values, and lets the row delete, rename, share or play its recording. All rows share
 * one playback: a single MediaPlayer, the index of the row that owns it (curPosition), a
 * three-value state and that row's ProgressBar, which a Handler refreshes every 100 ms while a
 * player exists. Row clicks move playback between idle, playing and paused through startPlayback,
 * pausePlayback and stopPlayback, and each rebind reads curPosition and the state to choose which
 * icons to show. Deletions and title edits change the shared list, the file on disk and the MyDB
 * row together.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.db.MyDB;
import cn.fenvaro.tools.soundmeter.models.History;
import cn.fenvaro.tools.soundmeter.models.HistoryModel;
import cn.fenvaro.tools.soundmeter.utils.ShareListener;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Share taps are passed to this listener along with the recording path; the adapter does not
     * build the share itself.
     */
    private ShareListener mShareListener;
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so removals and title edits made here also change the
     * caller's data.
     */
    List<History> modelList;
    private static final int IDLE_STATE		 	= 0;
    private static final int PLAYING_STATE 		= 1;
    private static final int PLAYING_PAUSED_STATE 	= 2;
    /**
     * Non-null only while a recording is playing or paused; every path back to IDLE_STATE releases
     * the player and sets this to null.
     */
    private MediaPlayer mPlayer;
    /**
     * The bar of the row that last pressed play; the polling runnable writes progress into it.
     */
    private ProgressBar playProgress;
    private int mState=IDLE_STATE;//播放状态
    /**
     * Starts at 0, so row 0 counts as the current row before anything has been played.
     */
    private int curPosition=0;

    public HistoryAdapter(Context context, List<History> dataList,ShareListener shareListener) {
        mContext = context;
        modelList = dataList;
        mShareListener=shareListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params get resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item_view, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            // position is captured in the click listeners below; after a delete,
            // notifyItemRangeChanged rebinds the remaining rows so their captures move to the new
            // indexes.
            final History model = modelList.get(position);
            holder.posTv.setText(String.valueOf(position + 1) + ".");
            // An empty or missing title falls back to the formatted start time.
            holder.startTimeTv.setText(TextUtils.isEmpty(model.getTitle())?stampToDate(model.getStartTime()):model.getTitle());
            holder.durationTv.setText(mContext.getString(R.string.duration) + getDuration(model.getDuration()));
            holder.statuTv.setText(mContext.getString(R.string.status) + model.getStatu());
            // Values are cut to whole numbers, so 54.8 shows as "54 MIN".
            holder.minTv.setText(String.valueOf((int) model.getMinValue()) + " MIN");
            holder.avgTv.setText(String.valueOf((int) model.getAvgValue()) + " AVG");
            holder.maxTv.setText(String.valueOf((int) model.getMaxValue()) + " MAX");
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getString(R.string.tip));
                    builder.setMessage(mContext.getString(R.string.tip_delete));
                    builder.setPositiveButton(mContext.getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Playback is stopped first, so no player keeps reading a file that is
                            // about to be deleted and no row is left marked as playing.
                            stopPlayback();
                            if (modelList.size() != 0) {
                                // A position equal to the list size would lie past the end, so
                                // nothing is removed from the list in that case.
                                if (modelList.size() != position) {
                                    modelList.remove(position);
                                }
                                notifyItemRemoved(position);
                                // Every remaining row is rebound so its "n." number and its
                                // captured position shift to match the shortened list.
                                notifyItemRangeChanged(0, modelList.size());
                                if (model.getPath() != null) {
                                    File file = new File(model.getPath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                // The database row is removed by the id that initDatas copied from
                                // the stored record.
                                MyDB.getInstance(mContext).deleteOneHistoryModel(model.getId());
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(mContext.getString(R.string.tip_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            if (model.getPath() == null) {
                holder.pathImgPlay.setVisibility(View.GONE);
                holder.pathImgStop.setVisibility(View.GONE);
                holder.pgBarAudio.setVisibility(View.GONE);
            } else {
                // The current row shows the stop icon and its bar while playing; when paused it
                // shows the play icon, and the later check keeps the bar visible at the point
                // where playback paused.
                if(curPosition==position&&mState==PLAYING_STATE){
                    holder.pathImgPlay.setVisibility(View.GONE);
                    holder.pathImgStop.setVisibility(View.VISIBLE);
                    holder.pgBarAudio.setVisibility(View.VISIBLE);
                }else {
                    holder.pathImgPlay.setVisibility(View.VISIBLE);
                    holder.pathImgStop.setVisibility(View.GONE);
                    holder.pgBarAudio.setVisibility(View.GONE);
                }
                if(curPosition==position&&mState==PLAYING_PAUSED_STATE){
                    holder.pgBarAudio.setVisibility(View.VISIBLE);
                }
            }
            holder.pathImgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a switch to another row, stopPlayback releases the old row's player,
                    // whether playing or paused, and the other rows rebind to plain play icons.
                    // Pressing play on the same row keeps its paused player, so startPlayback
                    // resumes it.
                    if (curPosition != position) {
                        curPosition = position;
                        stopPlayback();
                        for (int i = 0; i < modelList.size(); i++) {
                            if (i != position) {
                                notifyItemChanged(i);
                            }
                        }
                    }
                    holder.pathImgPlay.setVisibility(View.GONE);
                    holder.pathImgStop.setVisibility(View.VISIBLE);
                    holder.pgBarAudio.setVisibility(View.VISIBLE);
                    // The bar is handed over before startPlayback, which sets its maximum to the
                    // new recording's length.
                    playProgress = holder.pgBarAudio;
                    startPlayback(model.getPath());
                }
            });
            holder.pathImgStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.pathImgPlay.setVisibility(View.VISIBLE);
                    holder.pathImgStop.setVisibility(View.GONE);
                    // The stop icon only pauses; the player and the bar are kept, so pressing play
                    // again resumes from the same point.
                    pausePlayback();
                }
            });
            holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getPath() != null) {
                        mShareListener.OnClick(v, model.getPath());
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.share_not), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater=LayoutInflater.from(mContext);
                    View dialogView=inflater.inflate(R.layout.layout_edit_dialog,null);
                    final EditText editText=dialogView.findViewById(R.id.et_history_title);
                    // The dialog opens with the currently shown text, used both as hint and value,
                    // with the cursor placed at its end.
                    editText.setHint(holder.startTimeTv.getText().toString());
                    editText.setText(holder.startTimeTv.getText().toString());
                    editText.setSelection(holder.startTimeTv.getText().toString().length());
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setView(dialogView).setTitle(R.string.edit_title).setCancelable(true).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String title=editText.getText().toString();
                                    // An empty or unchanged title is ignored and only closes the
                                    // dialog.
                                    if((!TextUtils.isEmpty(title))&&(!title.equals(holder.startTimeTv.getText().toString()))){
                                        // stopPlayback resets the state to idle, and the row at
                                        // curPosition is then refreshed so its icons go back to
                                        // play.
                                        stopPlayback();
                                        /**
                                         * 刷新正在播放的项，其播放的进度条不用更新
                                         */
                                        notifyItemChanged(curPosition);
                                        holder.startTimeTv.setText(title);
                                        model.setTitle(title);
                                        modelList.get(position).setTitle(title);
                                        notifyItemChanged(position);
                                        // The whole History is serialized to JSON again and
                                        // written over the database row with this record's id; the
                                        // new HistoryModel carries only that JSON.
                                        HistoryModel historyModel=new HistoryModel();
                                        Gson gson=new Gson();
                                        historyModel.setHistoryJson(gson.toJson(model));
                                        //更新数据库的数据
                                        MyDB.getInstance(mContext).updateHistoryModel(model.getId(),historyModel);
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        }
    }

    /**
     * Converts epoch milliseconds in the device's default time zone; there are two spaces between
     * the date and the time.
     */
    public static String stampToDate(long lt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    /**
     * Milliseconds to a clock string, with hours only when nonzero. For example, 3725000 gives
     * s=3725, m=62, h=1, then s=5 and m=2, so "01:02:05"; 65000 gives "01:05".
     */
    public static String getDuration(long time) {
        int s = (int) (time / 1000);
        int m = s / 60;
        int h = m / 60;
        s = s % 60;
        m = m % 60;
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return modelList == null ? 0 : modelList.size();
    }

    /**
     * A null path does nothing. The state becomes PLAYING only after a resume or a successful
     * start; a failure returns early and leaves it idle.
     */
    private void startPlayback(String path){
        if(path==null){
            return ;
        }

        // Resuming is valid here because switching rows releases a paused player through
        // stopPlayback first, so a paused player always belongs to curPosition.
        if(mState == PLAYING_PAUSED_STATE){
            mPlayer.start();
        }else{
            // A player that is already running is torn down before the new one is created.
            if(mState == PLAYING_STATE){
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }

            try {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(path);
                // prepare loads the file synchronously and blocks the calling thread until the
                // recording can start.
                mPlayer.prepare();
                mPlayer.start();
                // Duration and getCurrentPosition are both in milliseconds, so the bar's max and
                // its progress use the same unit.
                playProgress.setMax(mPlayer.getDuration());
                playProgress.setProgress(0);
                // Starts the 100 ms polling loop, which runs until mPlayer becomes null.
                handler.post(updateSeekBarThread);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion releases the player, which also ends the progress polling,
                        // resets the state to idle and rebinds all rows to show play icons.
                        mp.release();
                        mPlayer = null;
                        mState=IDLE_STATE;
                        notifyDataSetChanged();
                    }
                });
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                // A recording that cannot be played leaves no player behind, and its row shows
                // play again.
                mPlayer.release();
                mPlayer = null;
                mState = IDLE_STATE;
                notifyDataSetChanged();
                return;
            }
        }
        mState = PLAYING_STATE;
    }
    /**
     * With no player this does nothing. The polling loop keeps running because the player still
     * exists, so the bar stays at the paused position.
     */
    private void pausePlayback() {
        if( null == mPlayer){
            return;
        }
        mPlayer.pause();
        mState = PLAYING_PAUSED_STATE;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * polling runs on that thread and can update the bar.
     */
    Handler handler=new Handler();
    Runnable updateSeekBarThread = new Runnable() {

        public void run(){
            // Once the player is released and set to null, the loop stops on its own without any
            // removeCallbacks call.
            if(mPlayer!=null){
                playProgress.setProgress(mPlayer.getCurrentPosition());
                handler.postDelayed(updateSeekBarThread, 100);
            }
        }
    };
    /**
     * Can be called repeatedly, since it returns without change when there is no player or the
     * state is idle. It is called by the activity's onDestroy and before a delete, a rename or a
     * switch to another row.
     */
    public void stopPlayback(){
        if(null == mPlayer){
            return;
        }

        // A player in IDLE_STATE has already been released.
        if(mState == IDLE_STATE){
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mState = IDLE_STATE;
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteImg, shareImageView, editImageView,pathImgPlay,pathImgStop;
        TextView posTv;
        TextView startTimeTv;
        TextView durationTv;
        TextView statuTv;
        TextView minTv, avgTv, maxTv;
        ProgressBar pgBarAudio;

        public MyViewHolder(View itemView) {
            super(itemView);
            deleteImg = itemView.findViewById(R.id.delete_img);
            posTv = itemView.findViewById(R.id.pos_tv);
            startTimeTv = itemView.findViewById(R.id.start_time_tv);
            durationTv = itemView.findViewById(R.id.duration_tv);
            statuTv = itemView.findViewById(R.id.statu_tv);
            minTv = itemView.findViewById(R.id.min_tv);
            avgTv = itemView.findViewById(R.id.avg_tv);
            maxTv = itemView.findViewById(R.id.max_tv);
            shareImageView = itemView.findViewById(R.id.iv_share);
            editImageView=itemView.findViewById(R.id.iv_edit);
            pathImgPlay=itemView.findViewById(R.id.path_img_play);
            pathImgStop=itemView.findViewById(R.id.path_img_stop);
            pgBarAudio=itemView.findViewById(R.id.pgBar_audio);
        }
    }

    /**
     * The row's position is used as its id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
