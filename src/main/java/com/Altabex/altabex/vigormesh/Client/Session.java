/*
 * Serves one authenticated device connection on its own thread, acting as the answering side of a
 * SOAP exchange carried in HTTP replies. run reads HTTP messages in a loop. POST bodies go to
 * dispatchSoapMessage, PUT bodies are saved as a configuration file, and GET requests are answered
 * with a stored firmware or backup file. The queue of FSMStates taken from the Request drives the
 * exchange; doAction acts on its head to send the next request, wait, report or close.
 * closeSession and both error handlers release Constants.ConnectionLock and clear ProcessingLock,
 * which Client left held.
 */
package com.Altabex.altabex.vigormesh.Client;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.EventDispatcher;
import com.Altabex.altabex.vigormesh.MainSetup;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.RestoreActivity;
import com.Altabex.altabex.vigormesh.Soap.SoapMessage;
import com.Altabex.altabex.vigormesh.Soap.SoapMessageFactory;
import com.Altabex.altabex.vigormesh.Utilities.CommonUtilities;
import com.Altabex.altabex.vigormesh.Utilities.HttpUtilities;
import com.Altabex.altabex.vigormesh.main_setup_fw_upgrade;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;

public class Session extends Thread {

    /**
     * SessionOn keeps run looping until closeSession or an error clears it. responded marks a
     * packet already answered as an Inform, so doAction is skipped for it. operationSuccess turns
     * false once a matched SetParameter response carries a non-zero Status, and it is what the
     * final UI message reports.
     */
    private boolean SessionOn = true, responded = false, operationSuccess = true;
    private FSMStates currentState;
    /**
     * States from the Request; currentState is the removed head and moves on only after a
     * SendMessage state has sent its request.
     */
    private Queue<FSMStates> states;
    /**
     * Id of the last SOAP request sent; Get and Set responses carrying any other id are not
     * processed.
     */
    private String lastRequestNumber;
    private Context callerContext;
    private String mac;
    protected Socket socket;
    protected Request request;
    protected BufferedInputStream input;
    protected BufferedOutputStream output;

    public Context getCallerContext() {
        return callerContext;
    }


    /**
     * Removes the first state at once, so the Request must queue at least one. Fresh buffered
     * streams are made over the socket, the read timeout becomes 80000 ms, and the log id starts
     * at -1, meaning no open log entry. A failure is printed and the object is still created.
     */
    public Session(Socket s, Request r, BufferedInputStream i, BufferedOutputStream o, Context context, String mac) {
        try {
            states = r.getStates();
            this.socket = s;
            this.request = r;
            currentState = states.remove();

            input = new BufferedInputStream(s.getInputStream());
            output = new BufferedOutputStream(s.getOutputStream());
            socket.setSoTimeout(80000);
            this.callerContext = context;
            this.mac = mac;
            this.setSetParamLogId(-1);
        } catch (Exception e) {
            System.out.println("Session: " + e.getMessage());
        }
    }

    /**
     * Reads file.length() bytes into one array and wraps it at position 0. The int cast limits
     * this to files under 2 GB, and readFully throws EOFException if the file turns out shorter.
     */
    public static ByteBuffer readFile(File file) throws IOException {
        int length = (int) file.length();
        DataInputStream dos = null;
        try {
            dos = new DataInputStream(new FileInputStream(file));
            byte[] bytes = new byte[length];
            dos.readFully(bytes);
            return ByteBuffer.wrap(bytes);
        } finally {
            dos.close();
        }
    }

    /**
     * The first 13 characters of the URI name a subdirectory of the firmware activity's files dir
     * and the rest the file name. For /firmware0001/x.all, the file is x.all under the files dir
     * plus /firmware0001. A URI shorter than 13 characters throws, which is only printed.
     */
    protected void provideFWFile(String firmwareReq) {
        try {
            socket.setSoTimeout(80000);
            File firmwareFile = new File(main_setup_fw_upgrade.get_instance().getFilesDir() + firmwareReq.substring(0, 13), firmwareReq.substring(13));
            // A canonical path outside the files dir, for instance one built with .., gets no
            // reply at all; the method returns before opening anything.
            if (!firmwareFile.getCanonicalPath().startsWith(main_setup_fw_upgrade.get_instance().getFilesDir().getCanonicalPath() + File.separator)) {
                return;
            }
            FileInputStream stream = new FileInputStream(firmwareFile);
            ByteBuffer buffer = readFile(firmwareFile);
            int size = 0, count;
            byte[] array = new byte[1024];
            while ((count = stream.read(array)) > 0) {
                size += count;
                buffer.put(array, 0, count);
            }
            System.out.println("Sent a file of the size:" + size);
            // The whole file goes out as the body of one 200 reply typed application/octet-stream,
            // using the buffer's backing array.
            HttpUtilities.sendMessage(this.output, HttpUtilities.Http200 + "Content-Type: application/octet-stream\r\nConnection: Keep-Alive\r\n", buffer.array(), this.callerContext, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The URI minus its first character names a file in the restore activity's private storage, so
     * /backup.cfg opens backup.cfg. The buffer holds at least 25600 bytes, more if the file is
     * larger, and only the first size bytes go into the body. A 1000-byte file fills 1000 of 25600
     * and sends exactly 1000.
     */
    protected void provideFile(String filename) {
        try {
            socket.setSoTimeout(80000);
            FileInputStream stream = RestoreActivity.get_instance().openFileInput(filename.substring(1));
            ByteBuffer buffer = ByteBuffer.allocate((int) Math.max(25600, stream.getChannel().size()));
            int size = 0, count;
            byte[] array = new byte[2048];
            while ((count = stream.read(array)) > 0) {
                size += count;
                buffer.put(array, 0, count);
            }
            System.out.println("Sent a file of the size:" + size);
            byte[] tempbuf = buffer.array();
            byte[] bufferW = new byte[size];
            for (int i = 0; i < size; i++) {
                bufferW[i] = tempbuf[i];
            }
            HttpUtilities.sendMessage(this.output, HttpUtilities.Http200 + "Content-Type: application/octet-stream\r\nConnection: Keep-Alive\r\n", bufferW, this.callerContext, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names an uploaded configuration mac_yyyyMMdd_HHmm.cfg. When DataManager already lists that
     * name for this mac, it appends the lowest free counter. With NAME.cfg and NAME(1).cfg taken,
     * the loop stops at 2 and NAME(2).cfg is used, so two uploads in the same minute get different
     * names.
     */
    protected void storeFile(byte[] b) {
        try {
            String filename;
            String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmm")).format(new Date());
            filename = mac + "_" + timestamp;
            ArrayList<String> filenames = DataManager.getConfigFiles(mac, this.callerContext);
            if (filenames.contains(filename + ".cfg")) {
                int counter = 1;
                String tempName = filename + "(" + counter + ")";
                while (filenames.contains(tempName + ".cfg")) {
                    counter++;
                    tempName = filename + "(" + counter + ")";
                }
                filename += "(" + counter + ")";
            }
            filename += ".cfg";
            // The database entry is added before the file is written through MainSetup's context,
            // so a failed write still leaves the name listed.
            DataManager.addConfigFileToDB(mac, filename, this.callerContext);
            FileOutputStream fos = MainSetup.get_instance().openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(b);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each name/value pair of the response under the request's device index, in the order
     * received.
     */
    private void processGetParameterResponse(SoapMessage response) {
        ArrayList<Pair<String, String>> params = response.getParameterStructs();
        for (int i = 0; i < params.size(); i++) {
            String name = params.get(i).first;
            String value = params.get(i).second;
            DataManager.storeParameter(request.getDeviceIndex(), name, value);
        }
    }

    /**
     * -1 after construction and -2 after a SetParameter response is handled; only a positive id,
     * set through setSetParamLogId, gets its finish time written.
     */
    private long setParamLogId;
    protected void processSetParameterResponse(SoapMessage response) {
        Log.d("VigorAP", "set parameter response");
        String status;
        // Any Status other than "0" marks the entry Fault and sets operationSuccess false for the
        // rest of the session.
        if (!response.textOfTag("Status").equals("0")) {
            operationSuccess = false;
            status = "Fault";
        } else {
            status = "Success";
        }
        Log.d("VigorAP", "update log Finish Time");
        // Resetting to -2 keeps a later response from updating the same log entry unless a new id
        // is set.
        if(getSetParamLogId() > 0)DataManager.updateParamLogFinishTime(callerContext, getSetParamLogId(), status);
        this.setSetParamLogId(-2);
    }

    public void doAction(HttpPacket packet) {
        switch (currentState.getAction()) {
            case SendMessage:
                // A fresh random id per request lets dispatchSoapMessage match the reply. The
                // state moves on only after sending, so that reply is handled against the
                // following state.
                lastRequestNumber = CommonUtilities.randomRequestNumber();
                SoapMessage message = SoapMessageFactory.BuildRequest(this, currentState, lastRequestNumber, request.getDeviceIndex());
                HttpUtilities.sendMessage(output, HttpUtilities.Http200, message.toString().getBytes(), this.mac);
                // If the queue is empty, remove throws NoSuchElementException, which run's catch
                // turns into DeviceNoResponse.
                currentState = states.remove();
                break;

            case NoRequest:
                // A packet with content in this state gets no reply and the session keeps waiting.
                if (packet.isEmpty()) {
                    closeSession();
                    System.out.println("Session terminated successfully");
                }
                break;

            case Done:
                // closeSession runs first, so the locks are already released when the UI hears of
                // completion; the state's UI action and argument go out with operationSuccess.
                closeSession();
                if (request.doMonitor()) {
                    EventDispatcher.checkStatus(request.getDeviceIndex());
                }
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(currentState.getUIAction(),
                        operationSuccess, currentState.getAdditionalArgument()), true);

                System.out.println("Session terminated successfully");

                break;

            // Reports completion but keeps the socket open and the state unchanged, so any later
            // POST that reaches doAction reports again.
            case DoneWithoutCloseSession:
                if (request.doMonitor()) {
                    EventDispatcher.checkStatus(request.getDeviceIndex());
                }
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(currentState.getUIAction(),
                        operationSuccess, currentState.getAdditionalArgument()), true);

                System.out.println("Send without close session");

                break;

            case MonitorDone:
                System.out.println("monitor done");
                closeSession();
                break;
        }
    }

    private void processInform(SoapMessage soapMessage) {
        SoapMessage message = SoapMessageFactory.buildInformResponse(soapMessage);
        HttpUtilities.sendMessage(output, HttpUtilities.Http200, message.toString().getBytes(), this.mac);
    }

    /**
     * responded is reset for each packet. An empty POST goes straight to doAction. Get and Set
     * responses are processed only when their id matches lastRequestNumber, yet even unmatched
     * ones still reach doAction, as does any type not listed. Only an Inform is answered without
     * calling doAction.
     */
    public void dispatchSoapMessage(HttpPacket packet) {
        responded = false;
        if (packet.isEmpty()) {
            doAction(packet);
        } else {
            switch (packet.getSoapMessage().getType()) {
                case Inform:
                    processInform(packet.getSoapMessage());
                    responded = true;
                    break;

                case GetParamsResponse:
                    if (packet.getSoapMessage().getMessageID().equals(lastRequestNumber)) {
                        processGetParameterResponse(packet.getSoapMessage());
                    }
                    break;

                case SetParamsResponse:
                    if (packet.getSoapMessage().getMessageID().equals(lastRequestNumber)) {
                        processSetParameterResponse(packet.getSoapMessage());
                    }
                    break;
            }
            if (!responded) {
                doAction(packet);
            }
        }
    }

    protected void closeSession() {
        // An empty 204 with Connection: close tells the device the exchange is over; clearing
        // SessionOn then ends run's loop after the current message.
        HttpUtilities.sendMessage(output, HttpUtilities.Http204 + "Connection: close\r\n", "".getBytes(), this.mac);
        SessionOn = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Releasing here is what lets the next Client take the lock; the log id check that follows
        // only logs.
        Constants.ProcessingLock = false;
        Constants.ConnectionLock.release();

        if(setParamLogId > 0){
            Log.d("VigorAP", "update ParamLog at close Session");
        }
        else{
            Log.d("VigorAP", "session close setParamLogId <0, setParamlog = " + setParamLogId);
        }

    }

    /**
     * Each getMessage call blocks up to the 80000 ms read timeout, so a device silent that long
     * ends the session through SocketTimeoutException. GET URIs ending in all are served as
     * firmware, others as backup files.
     */
    public void run() {
        HttpPacket packet = null;
        try {
            while (SessionOn) {
                packet = HttpUtilities.getMessage(input, false);

                switch (packet.getHttpType()) {
                    case POST:
                        dispatchSoapMessage(packet);
                        break;
                    case PUT:
                        storeFile(packet.getRawMessage());
                        break;
                    case GET:
                        if (packet.getURI().endsWith("all")) {
                            provideFWFile(packet.getURI());
                        } else {
                            provideFile(packet.getURI());
                        }
                        break;
                }

            }
        } catch (SocketTimeoutException ex) {
            // Logs the last packet read, if any. Like the general handler below, it releases the
            // locks, stops the loop and posts DeviceNoResponse.
            if(packet != null){
                Log.e("VigorAP", "VigorManager_Session:SocketTimeoutException packet.httpType=" + packet.getHttpType() + ", packet.URI = " + packet.getURI() +" error" + ex.getMessage());
            }
            else Log.e("VigorAP", "VigorManager_Session:SocketTimeoutException packet=null");
            Constants.ProcessingLock = false;
            Constants.ConnectionLock.release();
            ex.printStackTrace();
            SessionOn = false;
            EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);

        } catch (Exception e) {
            if(packet != null){
                Log.e("VigorAP", "VigorManager_Session:Exception packet.httpType=" + packet.getHttpType() + ", packet.URI = " + packet.getURI());
            }
            else Log.e("VigorAP", "VigorManager_Session:Exception packet=null");
            Constants.ProcessingLock = false;
            Constants.ConnectionLock.release();
            e.printStackTrace();
            SessionOn = false;
            EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);
        } finally {
            // Runs on every exit, so the socket is closed even after closeSession already closed
            // it.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public long getSetParamLogId() {
        return setParamLogId;
    }

    public void setSetParamLogId(long setParamLogId) {
        this.setParamLogId = setParamLogId;
    }

    public String getMAC() {
        return this.mac;
    }
}
