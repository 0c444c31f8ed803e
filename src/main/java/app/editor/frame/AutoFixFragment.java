/*
 * Runs the platform media AUTOFIX effect on the activity's current bitmap inside a GLSurfaceView,
 * lets a seek bar set its strength, and can save the result back to the activity. On the GL
 * thread, onSurfaceCreated builds the EffectContext, initializes the texture renderer and uploads
 * the bitmap. Each onDrawFrame then creates the effect on first use, applies it from the source
 * texture into the output texture, and draws the output. Seek bar moves change the effect's scale
 * and request a frame. Confirm reads the output texture back on the GL thread and passes the
 * bitmap to the activity on the UI thread.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.utils.gl.GlTextureRenderer;
import com.prisario.photoeditor.utils.gl.GlUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AutoFixFragment extends BaseFragment implements GLSurfaceView.Renderer, SeekBarListener, View.OnClickListener, View.OnTouchListener {

	private PhotoEditorActivity activity;
	private TextView            valueText;
	private SeekBar       seekBar;
	private Bitmap              bitmap;

	private GlTextureRenderer textureRenderer;
	private int[]             textures;
	private EffectContext     effectContext;
	private Effect            effect;

	private GLSurfaceView glView;

	public AutoFixFragment() {
		textureRenderer = new GlTextureRenderer();
		textures = new int[2];
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Uses the bitmap's dimensions as the size of both textures. Any exception is printed and
	 * dropped, so the frame still draws whatever textures[1] already holds.
	 */
	private void applyEffect() {
		try {
			if (effect != null) {
				effect.apply(textures[0], bitmap.getWidth(),
						bitmap.getHeight(), textures[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Called inside onDrawFrame because the factory needs the EffectContext made in
	 * onSurfaceCreated. Until this runs, onProgressChanged ignores the seek bar and leaves the
	 * label unchanged.
	 */
	private void createEffect2() {
		if (effect == null) {
			effect = effectContext.getFactory().createEffect(EffectFactory.EFFECT_AUTOFIX);
			// Scale starts at 0 to match the seek bar's initial position and the "0" label set in
			// onViewCreated.
			effect.setParameter("scale", 0.0f);
		}
	}


	// textures[0] holds the source bitmap, textures[1] receives the effect output.
	private void createTextures() {
		// Needs the current GL context, so it runs from onSurfaceCreated on the render thread.
		// Only textures[0] receives pixel data here.
		GLES20.glGenTextures(2, textures, 0);
		textureRenderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GlUtils.setTextureParameters();
	}

	private void releaseTexture() {
		textureRenderer.render(textures[1]);
	}

	@Override
	protected void onViewCreated(View v, LayoutInflater inflater, Bundle savedInstanceState) {
		// Consumes every touch, because onTouch returns true, so touches do not pass through to
		// views under the fragment.
		v.setOnTouchListener(this);
		bitmap = activity.getCurrentBitmap();

		glView = v.findViewById(ResourceIds.gl_surface_view);
		// Requests an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
		// With RENDERMODE_WHEN_DIRTY, a frame is drawn only after requestRender or a surface
		// change.
		glView.setEGLContextClientVersion(2);
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.setRenderer(this);
		glView.getHolder().setFormat(PixelFormat.RGBA_8888);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		seekBar = v.findViewById(ResourceIds.auto_fix_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);

		valueText = v.findViewById(ResourceIds.auto_fix_value);
		valueText.setText("0");

		v.findViewById(ResourceIds.btn_reset).setOnClickListener(this);
		v.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
		v.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Must run on the GL thread. The texture is attached to a temporary framebuffer so that
	 * glReadPixels reads its pixels rather than the screen. The buffer holds 4 bytes per pixel, so
	 * a 1000x800 image needs 3,200,000 bytes.
	 */
	public Bitmap captureBitmap(int texture, int width, int height)
	{
		int[] fb = new int[1];
		GLES20.glGenFramebuffers(1, fb, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		
		ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);

		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(buffer);

		// Rebinding framebuffer 0 returns drawing to the view's surface before the temporary
		// framebuffer is deleted.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, fb, 0);

		return bmp;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.btn_cancel) {
			closeFragment();
		} else if (v.getId() == ResourceIds.btn_confirm) {
			// GL calls need the render thread's context, so the capture is queued there. The
			// activity update and the close go back to the UI thread.
			glView.queueEvent(new Runnable() {

				@Override
				public void run() {
					final Bitmap b = captureBitmap(textures[1], bitmap.getWidth(), bitmap.getHeight());
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							activity.setCurrentBitmap(b);
							closeFragment();
						}
					});
				}
			});
		} else if (v.getId() == ResourceIds.btn_reset) {
			seekBar.setProgress(0);
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		createEffect2();
		applyEffect();
		releaseTexture();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (textureRenderer != null) {
			textureRenderer.setViewSize(width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int color = activity.getResources().getColor(ColorIds.editor_background);
		// Converts 0-255 channels to GL's 0-1 range; for example, a red value of 51 becomes 0.2.
		// Alpha is fixed at 1.
		GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1.0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Binds the effect context to the GL context that is current on this render thread, and
		// createEffect2 later builds the effect from it.
		effectContext = EffectContext.createWithCurrentGlContext();
		textureRenderer.init();
		createTextures();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (effect != null) {
			valueText.setText(String.valueOf(progress));
			// Maps progress to scale by dividing by 100 in float, so 45 gives 0.45.
			effect.setParameter("scale", (float) progress / 100);
			glView.requestRender();
		}
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragment_auto_fix;
	}
}
