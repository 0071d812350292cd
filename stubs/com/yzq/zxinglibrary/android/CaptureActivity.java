// Stand-in for the QR scanner library's camera screen: the code is typed into a field instead of
// being read by the camera; "确定" returns it as RESULT_OK with extra "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("请输入二维码内容");
        code.setSingleLine();
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    code.setError("请输入二维码内容");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
                finish();
            }
        });
        root.addView(code);
        root.addView(confirm);
        setContentView(root);
    }
}
