/*
 * Stand-in for the OneDrive SDK (a cloud drive that can't be had here). The drive is a local
 * folder of the app ("onedrive" in its private storage): item ids are paths inside it ("root" is
 * the folder itself), folders are created, files uploaded, read through a file: download URL and
 * deleted for real; a file's download URL is served over HTTP on this device's loopback, as the
 * service serves it. Sign-in asks nothing: the account is a personal Microsoft account.
 * Callbacks come on the main thread, as the SDK delivers them.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.AccountType;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.options.Option;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OneDriveClient implements IOneDriveClient {
    private final File drive;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean signedIn = true;
    private ServerSocket servidor;

    OneDriveClient(Context context) {
        drive = context.getDir("onedrive", Context.MODE_PRIVATE);
    }

    public static class Builder {
        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            OneDriveClient client = new OneDriveClient(activity.getApplicationContext());
            client.main.post(() -> callback.success(client));
        }
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder(this);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return new IAuthenticator() {
            @Override
            public IAccountInfo getAccountInfo() {
                return signedIn ? () -> AccountType.MicrosoftAccount : null;
            }

            @Override
            public void logout() {
                signedIn = false;
            }
        };
    }

    File file(String id) {
        return id.equals("root") ? drive : new File(drive, id);
    }

    Item item(File file, boolean withChildren) {
        Item item = new Item();
        item.id = file.equals(drive) ? "root" : drive.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        item.name = file.equals(drive) ? "root" : file.getName();
        // Holds only id, name and, for files, size and download URL; the service's JSON for an
        // item carries many more properties.
        JsonObject raw = new JsonObject();
        raw.addProperty("id", item.id);
        raw.addProperty("name", item.name);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files);
            item.folder = new Folder();
            item.folder.childCount = files.length;
            if (withChildren) {
                List<Item> children = new ArrayList<>();
                for (File child : files) children.add(item(child, false));
                item.children = () -> children;
            }
        } else {
            item.size = file.length();
            raw.addProperty("size", item.size);
            raw.addProperty("@content.downloadUrl", descargas() + Uri.encode(item.id, "/"));
        }
        item.raw = raw;
        return item;
    }

    void get(String id, boolean withChildren, ICallback<Item> callback) {
        File file = file(id);
        if (!file.exists()) fail(callback, "Item does not exist", OneDriveErrorCodes.ItemNotFound);
        else answer(callback, item(file, withChildren));
    }

    void create(String parentId, Item newItem, ICallback<Item> callback) {
        File file = new File(file(parentId), newItem.name);
        if (!file(parentId).isDirectory()) fail(callback, "Item does not exist", OneDriveErrorCodes.ItemNotFound);
        else if (file.exists()) fail(callback, "An item with the same name already exists", OneDriveErrorCodes.NameAlreadyExists);
        else if (newItem.folder != null && file.mkdir()) answer(callback, item(file, false));
        else fail(callback, "Unable to create " + newItem.name, OneDriveErrorCodes.GeneralException);
    }

    void delete(String id, ICallback<Void> callback) {
        File file = file(id);
        if (!file.exists() || id.equals("root")) {
            fail(callback, "Item does not exist", OneDriveErrorCodes.ItemNotFound);
            return;
        }
        deleteTree(file);
        answer(callback, null);
    }

    void put(String id, byte[] content, List<Option> options, IProgressCallback<Item> callback) {
        File file = file(id);
        boolean failOnConflict = false;
        for (Option option : options) {
            // Only "fail" changes anything; any other value overwrites the file, whereas the
            // service gives the upload a new name when the value is "rename".
            if (option.getName().equals("@name.conflictBehavior") && option.getValue().equals("fail")) failOnConflict = true;
        }
        if (!file.getParentFile().isDirectory()) {
            fail(callback, "Item does not exist", OneDriveErrorCodes.ItemNotFound);
        } else if (failOnConflict && file.exists()) {
            fail(callback, "An item with the same name already exists", OneDriveErrorCodes.NameAlreadyExists);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
            } catch (IOException e) {
                fail(callback, e.getMessage(), OneDriveErrorCodes.GeneralException);
                return;
            }
            main.post(() -> callback.progress(content.length, content.length));
            answer(callback, item(file, false));
        }
    }

    /** The loopback address of the download server, started on first use. */
    private synchronized String descargas() {
        if (servidor == null) {
            try {
                servidor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new ClientException(e.getMessage(), e, OneDriveErrorCodes.GeneralException);
            }
            Thread atender = new Thread(() -> {
                while (!servidor.isClosed()) {
                    try (Socket cliente = servidor.accept()) {
                        responder(cliente);
                    } catch (IOException e) {
                        // the next request is served all the same
                    }
                }
            }, "onedrive-descargas");
            atender.setDaemon(true);
            atender.start();
        }
        return "http://" + servidor.getInetAddress().getHostAddress() + ":" + servidor.getLocalPort() + "/";
    }

    private void responder(Socket cliente) throws IOException {
        BufferedReader pedido = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.UTF_8));
        String[] linea = String.valueOf(pedido.readLine()).split(" ");
        String linea2;
        while ((linea2 = pedido.readLine()) != null && !linea2.isEmpty()) {
            // headers are not needed
        }
        File file = linea.length > 1 ? new File(drive, Uri.decode(linea[1].substring(1))) : drive;
        OutputStream salida = cliente.getOutputStream();
        if (!file.isFile() || !file.getCanonicalPath().startsWith(drive.getCanonicalPath())) {
            salida.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } else {
            byte[] content = Files.readAllBytes(file.toPath());
            salida.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + content.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            salida.write(content);
        }
        salida.flush();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    private <T> void answer(ICallback<T> callback, T result) {
        main.post(() -> callback.success(result));
    }

    private void fail(ICallback<?> callback, String message, OneDriveErrorCodes code) {
        main.post(() -> callback.failure(new ClientException(message, null, code)));
    }
}
