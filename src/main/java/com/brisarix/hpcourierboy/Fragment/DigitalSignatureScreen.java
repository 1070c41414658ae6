/*
 * Collects a drawn signature for one order and completes that order on the server. newInstance
 * stores the order and the list's callback in fields, and onActivityCreated wires the buttons and
 * fills the frame with a SignatureView. Submit renders the drawing to a PNG in the cache
 * directory, then submitData sends it with the order's device-filled fields as one multipart
 * request. On an approved answer the order takes the returned status, the list is told and the
 * back stack is emptied; every other outcome only shows a message and leaves the screen open for
 * another try.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.Model.UpdateOrderStatusResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The receiver signs here. Submit sends the order's collected details with the signature and the
 * courier image to complete_order: status 3 for a pick-up, 5 for a drop-off.
 */
public class DigitalSignatureScreen extends Fragment implements View.OnClickListener {
    private LinearLayout llBack;
    private Button btnClear, btnSubmit;
    private SignatureView signatureView;
    /**
     * The order being completed; submitData reads its device-filled fields (receiver, barcode,
     * courier image) and writes the returned status back into it.
     */
    private PickUpDropOffResponseModel.PickUpDropOffModel selectedObject;
    /**
     * Callback to the orders list, possibly null; it is told through modelStatusChanged once the
     * order completes.
     */
    PickUpDropOffInterface parentInterface;

    /**
     * Hands the order and callback straight to the fields; nothing is put in an arguments Bundle.
     */
    public static DigitalSignatureScreen newInstance(PickUpDropOffResponseModel.PickUpDropOffModel selectedObject, PickUpDropOffInterface parentInterface) {
        DigitalSignatureScreen screen = new DigitalSignatureScreen();
        screen.selectedObject = selectedObject;
        screen.parentInterface = parentInterface;
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_digital_signature, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout made in onCreateView; wiring is skipped if there is none.
        if (getView() != null) {
            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);
            btnClear = getView().findViewById(R.id.btnClear);
            btnClear.setOnClickListener(this);
            btnSubmit = getView().findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            // The drawing view is built in code and added to fl_signature at full size, so the
            // signing area follows the frame.
            signatureView = new SignatureView(getActivity());
            ((FrameLayout) getView().findViewById(R.id.fl_signature)).addView(signatureView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity against the fields set in onActivityCreated.
        if (view == btnClear) {
            signatureView.clear();
        } else if (view == btnSubmit) {
            // Nothing is written or sent until at least one stroke has been made (see
            // SignatureView.isSigned).
            if (!signatureView.isSigned()) {
                Toast.makeText(getActivity(), "Please Sign", Toast.LENGTH_SHORT).show();
            } else {
                // A millisecond timestamp in the name gives each attempt its own file.
                File signature = new File(getActivity().getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
                // try-with-resources closes the stream even if compress throws; a failed write
                // shows the message and returns before any request is made.
                try (OutputStream out = new FileOutputStream(signature)) {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                    return;
                }
                submitData(signature);
            }
        } else if (view == llBack) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the MainActivity host has a bottom bar; this screen runs without it.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideBottomBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            UIUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Wraps a form value as a plain-text part; null becomes an empty string, so every key is still
     * sent.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * Builds a file part under the given form name, using the file's own name as the filename.
     */
    private static MultipartBody.Part image(String name, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    public void submitData(File signature) {
        // When offline, no progress dialog is shown and nothing is sent; only the no-connection
        // message appears.
        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, RequestBody> data = new HashMap<>();
            // Requires a stored user, because getUser returns null when nobody is logged in.
            data.put("courier_boy_id", text(LoginResponseModel.getUser(getActivity()).getId()));
            data.put("order_id", text(selectedObject.getOrder_id()));
            data.put("status", text(selectedObject.isIs_drop_off() ? "5" : "3"));
            data.put("receiver_name", text(selectedObject.getReceiver_name()));
            data.put("receiver_number", text(selectedObject.getReceiver_number()));
            data.put("courier_amount", text(selectedObject.getCourier_amount()));
            data.put("order_description", text(selectedObject.getOrder_description()));
            // The paid key is included only when the order was marked with setSendPaidOnServer;
            // otherwise it is left out entirely.
            if (selectedObject.isSendPaidOnServer()) {
                data.put("paid", text(selectedObject.getPaid()));
            }
            data.put("barcode", text(selectedObject.getBarcode()));
            // The courier image is optional and is null when no photo file is attached to the
            // order.
            MultipartBody.Part courierImage = selectedObject.getFile_url() == null ? null : image("courier_image", selectedObject.getFile_url());
            Call<UpdateOrderStatusResponseModel> call = ApiClient.getClient().complete_order(LoginResponseModel.getAuthToken(getActivity()),
                    data, image("signature", signature), courierImage);
            // enqueue runs the call off the main thread and delivers both callbacks back on it, so
            // they may touch toasts and fragments directly.
            call.enqueue(new Callback<UpdateOrderStatusResponseModel>() {
                @Override
                public void onResponse(Call<UpdateOrderStatusResponseModel> call, Response<UpdateOrderStatusResponseModel> response) {
                    Log.v("Response:", "--" + response.body());
                    // The progress dialog is closed first on every answer, whether it succeeded or
                    // not.
                    UIUtils.hideProgressDialog();
                    // An HTTP error code lands here; getActivity() is checked because the fragment
                    // may have been detached while the call was waiting.
                    if (!response.isSuccessful()) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } else if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // The order takes the returned status, the list is told, and every screen
                        // added over the list is closed.
                        if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                            selectedObject.setStatus(response.body().getResult().get(0).getStatus());
                            if (parentInterface != null) {
                                parentInterface.modelStatusChanged(selectedObject);
                            }
                        }
                        // ReceiverNameNumberScreen shows the bottom bar again as it stops.
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (getActivity() != null && response.body() != null) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<UpdateOrderStatusResponseModel> call, Throwable t) {
                    UIUtils.hideProgressDialog();
                    // A ConnectException means the server could not be reached; every other
                    // failure gets the generic message.
                    if (t instanceof ConnectException) {
                        UIUtils.showNoInternetConnectionMessage(getActivity());
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }

    /**
     * Drawing area that keeps the finger's path.
     */
    public static class SignatureView extends View {
        /**
         * A single Path accumulates every stroke; each ACTION_DOWN starts a new sub-path with
         * moveTo, so separate strokes stay unconnected.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Turns true on the first MOVE or UP after a touch, and returns to false only in clear.
         */
        private boolean signed;

        public SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // A 6-pixel black outline with no fill, so the path draws as lines rather than as a
            // filled shape.
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            } else {
                // Other actions, such as CANCEL, are not consumed and leave the path unchanged.
                return false;
            }
            // invalidate schedules onDraw so the new segment appears.
            invalidate();
            return true;
        }

        public boolean isSigned() {
            return signed;
        }

        /**
         * Empties the path and resets the flag, then redraws; isSigned stays false until the next
         * stroke.
         */
        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        public Bitmap getBitmap() {
            // Needs the view to be laid out, because a width or height of 0 makes createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap is filled with white first because a new ARGB_8888 bitmap is transparent,
            // and the strokes alone would sit on a transparent PNG.
            canvas.drawColor(Color.WHITE);
            // draw runs the view's full drawing pass, which calls onDraw to trace the path onto
            // this canvas.
            draw(canvas);
            return bitmap;
        }
    }
}
