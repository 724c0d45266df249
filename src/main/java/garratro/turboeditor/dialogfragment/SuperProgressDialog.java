/*
 * Builds a dark, non-cancelable progress dialog from a custom layout that holds two numbered
 * progress bars and two text views. The first bar shows overall progress from 0 to 100, set
 * through setProgress. The second bar counts files: it only appears once setMaxFiles is given more
 * than one, and it advances with each newFileTransferring call. The dialog must be created through
 * this class's build so that it is kept for end to dismiss.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.numberprogressbar.NumberProgressBar;

import garratro.turboeditor.R;

public class SuperProgressDialog extends MaterialDialog.Builder {

    private final NumberProgressBar progressBar;
    private final NumberProgressBar secondProgressBar;
    private final TextView text;
    private final TextView info;
    private final int max;
    private int maxFiles;
    private int transferredFiles;
    private int progress;
    private MaterialDialog dialog;

    public SuperProgressDialog(@NonNull Activity context, String content, boolean indeterminate) {
        super(context);
        this.theme(Theme.DARK);
        this.cancelable(false);
        View customView = context.getLayoutInflater().inflate(R.layout.progress_layout, null);
        progressBar = (NumberProgressBar) customView.findViewById(android.R.id.progress);
        max = 100;
        progressBar.setMax(max);

        secondProgressBar = (NumberProgressBar) customView.findViewById(android.R.id.secondaryProgress);
        secondProgressBar.setVisibility(View.GONE);
        secondProgressBar.setMax(100);

        text = (TextView) customView.findViewById(android.R.id.text1);


        info = (TextView) customView.findViewById(android.R.id.text2);
        info.setVisibility(View.GONE);
        setContent(content);

        this.customView(customView, true);
        // Starts at -1 so that the first newFileTransferring call marks file 0 as in progress, and
        // the bar counts only the files before the current one.
        transferredFiles = -1;
    }

    @Override
    public MaterialDialog build() {
        dialog = super.build();
        return dialog;
    }

    /**
     * dialog is only assigned in build, so this must be called after build.
     */
    public void end() {
        dialog.dismiss();
        progressBar.setVisibility(View.GONE);
        secondProgressBar.setVisibility(View.GONE);
    }

    public String getContent() {
        return text.getText().toString();
    }

    public int getMax() {
        return max;
    }

    public int getMaxFiles() {
        return maxFiles;
    }

    public int getProgress() {
        return progress;
    }

    public void newFileTransferring(){
        transferredFiles++;
        // With maxFiles 4, the first call gives 0%, and the third gives 2/4*100 = 50%.
        secondProgressBar.setProgress((int)(((float) transferredFiles /maxFiles)*100f));
        info.setText("transfered "+transferredFiles+" max "+maxFiles);
    }

    public void setContent(String content) {
        text.setText(content);
    }

    public void setMaxFiles(int max) {
        this.maxFiles = max;
        // A single file leaves the second bar hidden, as the constructor set it, and
        // transferredFiles is not reset here.
        if(max>1){
            secondProgressBar.setVisibility(View.VISIBLE);
            secondProgressBar.setProgress(0);
        }
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        this.progress = progress;
    }


}
