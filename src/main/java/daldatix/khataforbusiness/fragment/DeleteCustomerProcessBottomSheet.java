/*
 * Bottom sheet that runs a customer deletion in three steps: fetch the PDF report URL, download
 * and save the report under the customer's name, then delete the customer, marking an image as
 * each step ends. The steps are chained through callbacks, because this class implements
 * DownloadingInterface, SavingInterface and DeletingInterface. onCreateView starts the URL
 * request, onDownloadUrlForPdfComplete starts the download, onSaveComplete starts the delete, and
 * onSuccessDelete tells the host. If the customer has no transactions, the first two steps are
 * crossed out and deletion starts directly. The "customerId" and "customerName" arguments drive
 * every step.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.DeleteCustomerProcess;
import daldatix.khataforbusiness.custom.DeletingInterface;
import daldatix.khataforbusiness.custom.DownloadTransactionPdfOrExcelAsync;
import daldatix.khataforbusiness.custom.DownloadingInterface;
import daldatix.khataforbusiness.custom.GetTransactionReportUrl;
import daldatix.khataforbusiness.custom.SavingInterface;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.custom.TransactionReportType;
import daldatix.khataforbusiness.utility.StringHelper;

import org.json.JSONObject;

public class DeleteCustomerProcessBottomSheet extends BottomSheetDialogFragment
        implements DownloadingInterface, SavingInterface, DeletingInterface {

    /**
     * Set in onCreateView and used by every later callback to start the next step.
     */
    public Context context;
    /**
     * Images for the download, save and delete steps, in that order.
     */
    public ImageView imageView1, imageView2, imageView3;
    public ProgressBar downloadingProcess, savingProcess, deletingProcess;
    public Interaction interaction;

    public interface Interaction {
        void onReportSuccessDownloadAndDeletedCustomer();
    }

    public DeleteCustomerProcessBottomSheet() {
    }

    private void layoutSettingsAndListeners(View view) {
        imageView1 = view.findViewById(R.id.image_delete_1);
        imageView2 = view.findViewById(R.id.image_delete_2);
        imageView3 = view.findViewById(R.id.image_delete_3);
        downloadingProcess = view.findViewById(R.id.downloading_process);
        savingProcess = view.findViewById(R.id.saving_process);
        deletingProcess = view.findViewById(R.id.deleting_process);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves this null, and casting null succeeds, so
        // interaction stays null.
        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;
        try {
            interaction = (Interaction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Interaction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = inflater.getContext();
        View view = inflater.inflate(R.layout.delete_customer_bottom_sheet_layout, container, false);
        layoutSettingsAndListeners(view);
        // Without arguments no step starts and the sheet only shows its layout.
        if (getArguments() != null) {
            downloadingProcess.setVisibility(View.VISIBLE);
            String customerId = getArguments().getString("customerId");
            // Requests a PDF report URL for this customer, with this sheet receiving the callback.
            GetTransactionReportUrl.getReportUrl(inflater.getContext(), customerId, TransactionReportType.PDF_REPORT.intValue,
                    null, null, this);
        }
        return view;
    }


    @Override
    public void onDownloadUrlForPdfComplete(String url) {
        downloadingProcess.setVisibility(View.GONE);
        imageView1.setBackgroundResource(R.drawable.tick_mark_blue);
        Log.d("onDownloadComplete", "url: " + url);

        if (getArguments() != null) {
            String customerName = getArguments().getString("customerName");
            Log.d("onDownloadComplete", "customerName: " + customerName);
            if (StringHelper.isStringNotEmptyOrNotNull(customerName)) {
                // This sheet is passed as the save callback, so onSaveComplete continues the
                // chain.
                new DownloadTransactionPdfOrExcelAsync(context,
                        1, customerName,
                        this).execute(url);
            } else {
                // Without a name the chain stops here: no save and no deletion.
                ToastHelper.showToastLongLengthInCenter(context, "Unable to acquire customer name");
            }
        }
    }

    /**
     * Required by DownloadingInterface; this sheet does not use bitmaps.
     */
    @Override
    public void returnDownloadedBitmap(Bitmap bitmap, JSONObject jsonObject) {

    }

    @Override
    public void returnDownloadedBitmapForNotificationDialog(Bitmap bitmap, JSONObject responseJson) {

    }

    /**
     * With no report to save, both report steps are crossed out and deletion still goes ahead.
     */
    @Override
    public void onNoTransactions() {
        imageView1.setBackgroundResource(R.drawable.cross_imgg);
        imageView2.setBackgroundResource(R.drawable.cross_imgg);
        downloadingProcess.setVisibility(View.GONE);
        savingProcess.setVisibility(View.GONE);
        if (getArguments() != null) {
            String customerId = getArguments().getString("customerId");
            DeleteCustomerProcess.deleteCustomer(context, customerId, this);
        }
    }

    @Override
    public void onSaveComplete(Boolean savedPdf) {
        Log.d("onDownloadComplete", "onSaveComplete: " + savedPdf);
        // A null or false result leaves the saving spinner as it is and does not delete the
        // customer.
        if (savedPdf != null && savedPdf) {
            savingProcess.setVisibility(View.GONE);
            imageView2.setBackgroundResource(R.drawable.tick_mark_blue);
            if (getArguments() != null) {
                String customerId = getArguments().getString("customerId");
                DeleteCustomerProcess.deleteCustomer(context, customerId, this);
            }
        }
    }

    @Override
    public void onSuccessDelete() {
        Log.d("onDownloadComplete", "onSuccessDelete: ");
        deletingProcess.setVisibility(View.GONE);
        imageView3.setBackgroundResource(R.drawable.tick_mark_blue);
        interaction.onReportSuccessDownloadAndDeletedCustomer();
    }


}
