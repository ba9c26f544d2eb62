// Stand-in for the game-centre SDK: it logs each intent it is handed and answers nothing.
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Matrix {

    public interface Listener {
        void onFinished(String result);
    }

    public static void execute(Context context, Intent intent, Listener listener) {
        Log.d("Matrix", "execute function_code " + intent.getIntExtra("function_code", 0));
    }
}
