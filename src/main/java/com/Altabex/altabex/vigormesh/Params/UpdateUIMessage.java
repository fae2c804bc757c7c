/*
 * Immutable message that tells the UI which UpdateUIAction to carry out, whether the operation
 * succeeded and, optionally, a text to show.
 */
package com.Altabex.altabex.vigormesh.Params;

import com.Altabex.altabex.vigormesh.Constants.UpdateUIAction;

public class UpdateUIMessage {
        private UpdateUIAction action;
        private String message;
        private boolean operationSuccess;

        public UpdateUIMessage(UpdateUIAction action, boolean operationSuccess, String msg) {
            this.message = msg;
            this.action = action;
            this.operationSuccess = operationSuccess;
        }

        /**
         * Leaves message unset, so getMessage returns null for messages built this way; check for
         * null before displaying it.
         */
        public UpdateUIMessage(UpdateUIAction action, boolean operationSuccess) {
            this.action = action;
            this.operationSuccess = operationSuccess;
        }

        public String getMessage() {
            return this.message;
        }

        public boolean isSuccessful() {
            return this.operationSuccess;
        }

        public UpdateUIAction getActionToDo() {
            return action;
        }
}
