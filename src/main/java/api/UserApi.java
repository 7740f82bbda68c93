/*
 * Runs account requests against the backend and keeps the signed-in user in the static
 * sCurrentUser, which getUser returns. Login, sign-up, account lookup, password reset and update,
 * profile save, push-token registration and payment-token deletion each build a JSON request, send
 * it through BLApiCall and report to a listener. Successful login, lookup, password update and
 * profile save write the user back with saveUser. A failed login and logout call reset on it, and
 * logout also clears stored order settings and the token. Several methods send nothing at all when
 * no listener is passed.
 */
package api;

import android.util.Log;

import global.StorageGlobal;

import java.util.UUID;

import models.ChangePasswordResponseModel;
import models.FailureModel;
import models.LoginResponseModel;
import models.ResetPasswordResponseModel;
import models.SuccessModel;
import models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import security.TokenManager;

/**
 * Can be used for user related stuff like:
 * log in, sigin, editting user, retrieving the current user
 */
public final class UserApi extends BaseApi {


    /**
     * Starts as an empty model rather than null. login, mock lookup and saveUser replace the
     * object, while other methods modify it in place.
     */
    private static UserModel sCurrentUser = new UserModel();

    public interface OnResetPasswordListener {
        void success(ResetPasswordResponseModel resetResponse);
        void failure(FailureModel error);
    }

    public interface OnLoginListener {
        void success(LoginResponseModel login);
        void failure(FailureModel error);
    }

    /**
     * The first flag is read from the current user after the reply updates it; the second comes
     * only from this reply.
     */
    public interface OnVerifyKlinkUserListener {
        void success(boolean isKlinkUser,boolean isBudLightUser);
        void failure(FailureModel error);
    }

    public interface OnSaveUserListener {
        void success(UserModel user);
        void failure(FailureModel error);
    }

    public interface OnRegisterPushTokenListener {
        void success(SuccessModel response);
        void failure(FailureModel error);
    }

    /**
     * Unlike the other listeners, the failure method here is named fail.
     */
    public interface OnDeleteCardListener {
        void success(SuccessModel response);
        void fail(FailureModel error);
    }

    public interface OnChangePasswordListener {
        public void success(ChangePasswordResponseModel changeResponse);
        public void failure(FailureModel error);
    }

    /**
     * Loggin to the system
     * @param username username or email
     * @param password user password
     * @param listener callback
     */
    public static void login(String username, final String password, final OnLoginListener listener) {
        // With no listener the request is never sent, so the current user is not changed either.
        if ( listener != null) {
            JSONObject joRequest = new JSONObject();
            try {
                joRequest.put("email", username);
                joRequest.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BLApiCall.call("signin", joRequest, new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    if (listener != null) {
                        if( MOCK ) {
                            sCurrentUser = UserModel.fromJSON(UserModel.jsonMock());
                            sCurrentUser.saveUser();
                            // In both branches the parsed user replaces sCurrentUser and is saved,
                            // and then it is given the password the caller passed in.
                            sCurrentUser.setPassword(password);
                        } else {
                            sCurrentUser = UserModel.fromJSON(response);
                            sCurrentUser.saveUser();
                            sCurrentUser.setPassword(password);
                        }
                        Log.i("LoginResponse",response.toString());
                        // The listener gets an empty LoginResponseModel carrying nothing from the
                        // reply; the parsed user is reachable through getUser.
                        listener.success(new LoginResponseModel());
                    }
                }
                @Override
                public void failure(JSONObject error) {
                    if (listener != null) {
                        // A failed login clears the stored user through reset.
                        getUser().reset();
                        listener.failure(FailureModel.fromJSON(error));
                        Log.i("LoggedUserError",error.toString());
                    }
                }
            });
        }
    }

    /**
     * signup users
     * @param model user full data for signup
     * @param listener callback
     */
    public static void signup(UserModel model, final OnSaveUserListener listener) {
        JSONObject json = model.toJson(false);
        // Sent with callSimple, as are verifyIfIsKlinkUser, resetPassword and updatePassword;
        // login and the profile and token methods use call.
        BLApiCall.callSimple("register", json, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    if(MOCK)
                        listener.success(UserModel.fromJSON(UserModel.jsonMock()));
                    else
                        listener.success(getUser());
                }
            }

            @Override
            public void failure(JSONObject error) {
                if (listener != null) {
                    listener.failure(FailureModel.fromJSON(error));
                }
            }
        });
    }

    /**
     * Verifies if the email passed belongs to a KlinkUser or not
     * @param username email
     * @param listener callback
     */
    public static void verifyIfIsKlinkUser(final String username, final OnVerifyKlinkUserListener listener) {
        // In mock mode with a listener no request is made. The mock user is flagged only when the
        // email starts with "klin", and the second flag is always false.
        if ( listener != null && MOCK) {
            sCurrentUser = UserModel.fromJSON(UserModel.jsonMock());
            sCurrentUser.setKlinkAccount(username.startsWith("klin"));
            sCurrentUser.saveUser();
            listener.success(sCurrentUser.isKlinkAccount(), false);
        } else {
            JSONObject joRequest = new JSONObject();
            try {
                joRequest.put("email", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BLApiCall.callSimple("is_klink_account", joRequest, new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    if (listener != null) {
                        boolean budlightAccountBool;
                        if(MOCK) {
                            sCurrentUser = UserModel.fromJSON(UserModel.jsonMock());
                            sCurrentUser.setKlinkAccount(username.startsWith("klin"));
                            budlightAccountBool = false;
                        } else {
                            // -1 marks a missing key. A missing first flag keeps the user's
                            // earlier value, and a missing second flag counts as false. Only the
                            // value 1 means true, so 2 gives false.
                            int klinkaccount = response.optInt("klinkaccount",-1);
                            int budlightAccount = response.optInt("budlightAccount",-1);
                            if(budlightAccount==1)
                                budlightAccountBool = true;
                            else
                                budlightAccountBool = false;
                            if(klinkaccount != -1) {
                                if (klinkaccount == 1)
                                    sCurrentUser.setKlinkAccount(true);
                                else
                                    sCurrentUser.setKlinkAccount(false);
                            }
                        }
                        // saveUser runs before setEmail, so the email is set on the in-memory user
                        // after the save.
                        sCurrentUser.saveUser();
                        sCurrentUser.setEmail(username);
                        listener.success(sCurrentUser.isKlinkAccount(),budlightAccountBool);
                    }
                }

                @Override
                public void failure(JSONObject error) {
                    if (listener != null) {
                        listener.failure(FailureModel.fromJSON(error));
                    }
                }
            });
        }
    }

    /**
     * Resets the password for the passed email
     * to be sent by magical email
     * @param email email will be sent
     * @param listener callback
     */
    public static void resetPassword(String email, final OnResetPasswordListener listener) {
        if ( listener != null) {
            JSONObject joRequest = new JSONObject();
            try {
                // On a fresh object, accumulate adds each key once, just as put does; a repeated
                // key would turn its value into an array.
                joRequest.accumulate("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BLApiCall.callSimple("reset_password", joRequest, new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    // The listener is not checked again here, because it was checked before
                    // sending and is final.
                    Log.i("ResetPasswordResponse",response.toString());
                    listener.success(ResetPasswordResponseModel.fromJSON(response));
                }

                @Override
                public void failure(JSONObject error) {
                    Log.i("ResetPasswordResponse",error.toString());
                    listener.failure(FailureModel.fromJSON(error));
                }
            });
        }
    }

    public static void updatePassword(String email, String tempPassword, final String newPassword, final OnChangePasswordListener listener){
        if( listener != null) {
            JSONObject joRequest = new JSONObject();
            try{
                joRequest.accumulate("email", email);
                joRequest.accumulate("temporaryPassword", tempPassword);
                joRequest.accumulate("newPassword", newPassword);
            } catch(JSONException e) {
                e.printStackTrace();
            }
            BLApiCall.callSimple("update_password", joRequest, new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    // The stored user is saved before the new password is set on it.
                    sCurrentUser.saveUser();
                    if(MOCK) {
                        sCurrentUser.setPassword(newPassword);
                    } else {
                        sCurrentUser.setPassword(newPassword);
                    }
                    // The reply is not parsed; an empty model signals success.
                    listener.success(new ChangePasswordResponseModel());
                }

                @Override
                public void failure(JSONObject error) {
                    listener.failure(FailureModel.fromJSON(error));
                }
            });
        }
    }

    /**
     * Save the user against the backend
     * @param model user to be saved
     * @param listener callback
     */
    public static void saveUser(final UserModel model, final OnSaveUserListener listener) {
        if ( listener != null) {
            // The request body is model.toJson(true), and the server reply is not read.
            BLApiCall.call("save_user_data", model.toJson(true), new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    if (listener != null) {
                        // The passed model itself becomes the current user, so later changes the
                        // caller makes to it show through getUser.
                        sCurrentUser = model;
                        sCurrentUser.saveUser();
                        listener.success(sCurrentUser);
                    }
                }

                @Override
                public void failure(JSONObject error) {
                    if (listener != null) {
                        listener.failure(FailureModel.fromJSON(error));
                    }
                }
            });
        }
    }

    @Deprecated
    public static void registerPushNotification(String regid, String uuid, final OnRegisterPushTokenListener listener) {
        // The request keys are pushtoken and openudid. The JSON is built even when listener is
        // null, but it is sent only when a listener is given.
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.accumulate("pushtoken", regid);
            joRequest.accumulate("openudid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            BLApiCall.call("register_push_token", joRequest, new BLApiCall.OnApiCallResponse() {
                @Override
                public void success(JSONObject response) {
                    if (listener != null) {
                        if( MOCK ) {
                            listener.success(SuccessModel.fromJSON(SuccessModel.mockJSON()));
                        } else {
                            SuccessModel model = new SuccessModel();
                            try {
                                // getString throws when message is missing or null. The error is
                                // printed, and success still fires with a model whose message was
                                // never set.
                                model.setMessage(response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.success(model);
                        }
                    }
                }
                @Override
                public void failure(JSONObject error) {
                    if (listener != null) {
                        listener.failure(FailureModel.fromJSON(error));
                    }
                }
            });
        }
    }

    public static void deletePaymentToken(String paymentToken, final OnDeleteCardListener listener) {
        JSONObject jrequest = new JSONObject();
        try {
            // The call sits inside the try, so a JSONException while building the request reaches
            // the listener as a failure with its message, and no request is sent.
            jrequest.accumulate("paymentToken", paymentToken);
            if (listener != null) {
                Log.i("DeletePaymentTokenRequest",jrequest.toString());
                BLApiCall.call("deletepaymenttoken", jrequest, new BLApiCall.OnApiCallResponse() {
                    @Override
                    public void success(JSONObject response) {
                        Log.i("DeletePaymentTokenResponse",response.toString());
                        listener.success(SuccessModel.fromJSON(response));
                    }
                    @Override
                    public void failure(JSONObject error) {
                        listener.fail(FailureModel.fromJSON(error));
                        Log.i("DeletePaymentTokenResponse",error.toString());
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FailureModel fail = new FailureModel();
            fail.setMessage(e.getMessage());
            if(listener != null) {
                listener.fail(fail);
            }
        }
    }

    /**
     * Gets the current user
     * saved locally
     * @return current user
     */
    public static UserModel getUser() {
        // A missing OpenUDID is filled with a random UUID, so the first getUser call on a model
        // without one assigns it.
        String openUDID = sCurrentUser.getOpenUDID();
        if( openUDID == null)
            sCurrentUser.setOpenUDID(UUID.randomUUID().toString());

        sCurrentUser.getEmail();
        sCurrentUser.getPassword();
        sCurrentUser.getPhone();
        sCurrentUser.getCreditCards();
        sCurrentUser.getDobDay();
        sCurrentUser.getDobMonth();
        sCurrentUser.getDobYear();

        return sCurrentUser;
    }

    /**
     * Resets the current user
     * saved locally as well
     */
    public static void logout() {
        // When a user logs out, clear quantity and address back to the default
        StorageGlobal.setInt("STAG_SAVED_QUANTITY", -1);
        // This is the key that placeOrder reads for its delivery address.
        StorageGlobal.setString("STAG_SAVED_ADDRESS", null);
        StorageGlobal.setString("STAG_SAVED_PROMOCODE", null);
        // -2000 marks a delivery point that was never saved.
        StorageGlobal.setFloat("STAG_SAVED_LATITUDE", -2000);
        StorageGlobal.setFloat("STAG_SAVED_LONGITUDE", -2000);

        // The user is reset through getUser, which first assigns an OpenUDID if none was set, and
        // then the token is cleared.
        getUser().reset();
        TokenManager.clearToken();
    }
}
