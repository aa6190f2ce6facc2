/*
 * Ruled-paper text field: an EditText that draws grey horizontal rules at each line pitch,
 * starting from the top padding, and then lets the normal text drawing paint over them. It draws
 * enough rules to fill the visible height even when there is little text, and more when the text
 * has more lines.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {

	/*
	 * onDrawメソッドをオーバーライドすることで独自の描画処理を追加する
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		/*
		 * 行ごとに罫線を引く 横幅、余白を除いた高さ、上パディングの長さ、
		 * １行ごとの高さ、線の数、を表す変数を用意する
		 */
		int width = getMeasuredWidth(); // 枠の横幅 （不変の数字）
		int height = getMeasuredHeight() // 枠の縦の長さ（不変の数字）
				- getExtendedPaddingTop() // - 余白上（不変の数字）
				- getExtendedPaddingBottom(); // - 余白下（不変の数字）
		int paddingTop = getExtendedPaddingTop(); // 余白上（不変の数字）
		int lineHeight = getLineHeight(); // 罫線を引くピッチ（不変の数字）

		// Takes whichever is larger. For example, a height of 400 with a line height of 50 gives 8
		// rules; if the text has 12 lines, 12 rules are drawn.
		int lineCount = Math.max(height / lineHeight, getLineCount()); // 行描画ループの上限

		// 引く線の座標は両端の点(0, height)-(width, height)の４つの情報を保有
		float[] lines = new float[4 * lineCount];
		for (int i = 0; i < lineCount; i++) {
			lines[4 * i + 0] = 0; // 左端：固定
			// Rule i sits i line heights below the top padding; with a padding of 10 and a pitch
			// of 50, rule 0 is at y=10 and rule 1 at y=60.
			lines[4 * i + 1] = i * lineHeight + paddingTop; // 線の高さ：ループカウンタ×罫線ピッチ＋余白上
			lines[4 * i + 2] = width; // 右端：固定
			lines[4 * i + 3] = i * lineHeight + paddingTop; // 右端の線の高さ：左端と同じ
		}

		// ペイントコンポーネントを取得
		Paint paint = getPaint();

		// 色情報
		int color = Color.GRAY;
		paint.setColor(color);

		// 線を引く
		canvas.drawLines(lines, paint);

		// 親の処理を呼び出す
		super.onDraw(canvas);
	}

	public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinedEditText(Context context) {
		super(context);
	}

}
