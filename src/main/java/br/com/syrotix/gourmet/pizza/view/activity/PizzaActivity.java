/*
 * Runs a step-by-step pizza editor: it reads a Pizza from the launching intent, gives it to a
 * PizzaController, and shows one fragment per PizzaStep in a ViewPager with back, forward and
 * finish buttons. Controller callbacks drive the screen. Step changes move the pager and the step
 * indicator, state changes enable or dim the buttons and refresh the summary fragment, and item
 * and selection events go to every step fragment. Fragments reach the controller through
 * onGetController. On finish the edited pizza is returned under EXTRA_PIZZA with RESULT_OK; back
 * and delete both ask for confirmation first.
 */
package br.com.syrotix.gourmet.pizza.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.view.dialog.PizzaAdicionalDialog;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaAdicionalFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaBaseStepFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaBordaFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaFinalizacaoFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaMassaFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaSaborFragment;
import br.com.syrotix.gourmet.pizza.view.fragment.PizzaTamanhoFragment;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaStepContainer;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.KeyboardVisibility;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.List;

public class PizzaActivity extends AppCompatActivity implements PizzaController.PizzaControllerListener,
		PizzaBaseStepFragment.PizzaBaseFragmentListener {

	/**
	 * Key used both to read the pizza from the starting intent and to return the edited pizza in
	 * the result intent.
	 */
	public static String EXTRA_PIZZA = "br.com.syrotix.gourmet.pizza";

	private PizzaController mController;
	/**
	 * One fragment per PizzaStep in the enum's declaration order; a step's pager index is its
	 * position in this list, found with indexOf.
	 */
	private List<PizzaBaseStepFragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, R.layout.activity_pizza, FuncoesUteis.getOrientation(this));
		GenericUtils.lockOrientationChange(this);

		FuncoesUteis.setToolbar(this, R.drawable.ic_pizza);

		// Order matters: fragments and views use mController, and initViews needs mFragments for
		// the pager adapter and for findFragmentByStep.
		initController();
		initFragments();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete action is offered only when the controller reports edit mode.
		if (mController.isOnEditMode()) {
			getMenuInflater().inflate(R.menu.menu_pizza, menu);
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_pizza_delete) {
			confirmDelete();
		}
		// Super is still called for every item, including delete.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; super.onBackPressed runs only from the confirming callback
		// in confirmBack.
		confirmBack();
	}

	private void confirmDelete() {
		FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir esta pizza?", this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mController.delete();
			}
		}, null);
	}

	private void confirmBack() {
		FuncoesUteis.Confirmacao("Cancelar", "Deseja realmente cancelar esta operação?", this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PizzaActivity.super.onBackPressed();
			}
		}, null);
	}

	/**
	 * With expanded true, which happens while the keyboard is visible, the pager is pinned to the
	 * parent's top and bottom so it covers the header and footer. Otherwise it sits between the
	 * header's bottom and the footer's top. Cloning the current constraints first means only the
	 * pager's vertical links change.
	 */
	private void setExapnded(boolean expanded) {

		ConstraintLayout constraintLayout = findViewById(R.id.PizzaActivity_constraintLayout);

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(constraintLayout);
		if (expanded) {
			constraintSet.connect(R.id.PizzaActivity_viewPager, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
			constraintSet.connect(R.id.PizzaActivity_viewPager, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		} else {
			constraintSet.connect(R.id.PizzaActivity_viewPager, ConstraintSet.TOP, R.id.PizzaActivity_lyHeader, ConstraintSet.BOTTOM);
			constraintSet.connect(R.id.PizzaActivity_viewPager, ConstraintSet.BOTTOM, R.id.PizzaActivity_lyFooter, ConstraintSet.TOP);
		}
		constraintSet.applyTo(constraintLayout);

	}

	private void initController() {
		Pizza pizza = PizzaUtils.parcelableToPizza(getIntent().getParcelableExtra(EXTRA_PIZZA));
		// If no pizza can be obtained from the extra, the activity fails at once instead of
		// running without one.
		if (pizza == null) throw new RuntimeException("Pizza não informada.");
		mController = new PizzaController(pizza);
		mController.setListener(this);
	}

	private void initFragments() {
		mFragments = new ArrayList<>();
		// Builds a fragment for every step, so the pager always has exactly one page per
		// PizzaStep.
		for (PizzaController.PizzaStep step : PizzaController.PizzaStep.values()) {
			mFragments.add(createStepFragment(step));
		}
	}

	private void initViews() {

		ViewPager viewPager = findViewById(R.id.PizzaActivity_viewPager);
		View btnVoltar = findViewById(R.id.PizzaActivity_btnVoltar);
		View btnAvancar = findViewById(R.id.PizzaActivity_btnAvancar);
		View btnFinalizar = findViewById(R.id.PizzaActivity_btnFinalizar);

		// A limit equal to the step count keeps every page's view alive as the user moves, so
		// off-screen steps can still react to notifications.
		viewPager.setOffscreenPageLimit(PizzaController.PizzaStep.values().length);
		viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mController.stepBack();
			}
		});
		btnAvancar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mController.stepForward();
			}
		});
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.finish();
			}
		});

		KeyboardVisibility.setKeyboardVisibilityListener(this, new KeyboardVisibility.KeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				setExapnded(visible);
			}
		});

		// The first sync is unanimated; later syncs triggered by controller callbacks animate.
		updateStep(false);
		updateState(false);

	}

	private void updateStep(boolean animated) {
		( (PizzaStepContainer) findViewById(R.id.PizzaActivity_lyStepContainer) ).setStep(mController.getStep(), animated);
		updateFragment(findFragmentByStep(mController.getStep()));
	}

	private void updateState(boolean animated) {
		enableView(findViewById(R.id.PizzaActivity_btnVoltar), mController.canStepBack(), animated);
		enableView(findViewById(R.id.PizzaActivity_btnAvancar), mController.canStepForward(), animated);
		enableView(findViewById(R.id.PizzaActivity_btnFinalizar), mController.canFinish(), animated);
		// The summary fragment is refreshed on every state change, whichever step is showing. The
		// cast holds because getStepFragmentClass maps FINALIZACAO to PizzaFinalizacaoFragment.
		PizzaFinalizacaoFragment fragmentFinalizacao = ( (PizzaFinalizacaoFragment) findFragmentByStep(PizzaController.PizzaStep.FINALIZACAO) );
		fragmentFinalizacao.notifyDataSetChanged();
	}

	private void enableView(View view, boolean enable, boolean animated) {
		// Returns early when the view is already in the requested state, so a running fade is not
		// restarted. Enabled views get alpha 1 and disabled ones 0.35; animated changes fade over
		// the platform's medium animation time.
		if (view.isEnabled() == enable) return;
		float alpha = enable ? 1f : .35f;
		view.setEnabled(enable);
		if (animated) {
			view.animate().alpha(alpha).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		} else {
			view.setAlpha(alpha);
		}
	}

	private void updateFragment(PizzaBaseStepFragment fragment) {
		( (ViewPager) findViewById(R.id.PizzaActivity_viewPager) ).setCurrentItem(mFragments.indexOf(fragment), true);
	}

	private PizzaBaseStepFragment findFragmentByStep(PizzaController.PizzaStep step) {
		for (PizzaBaseStepFragment fragment : mFragments) {
			// Compares exact classes, not instanceof, so each step needs its own distinct fragment
			// class. A step with no matching fragment throws.
			if (fragment.getClass() == getStepFragmentClass(step)) return fragment;
		}
		throw new RuntimeException("PizzaBaseStepFragment não encontrado.");
	}

	@Override
	public PizzaController onGetController() {
		return mController;
	}

	@Override
	public void onFinished(Pizza pizza) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(pizza));
		setResult(RESULT_OK, data);
		// The result uses PizzaUtils.pizzaToParcelable, the counterpart of the conversion in
		// initController.
		finish();
	}

	@Override
	public void onError(Exception e) {
		// Shows the exception's message as an error and leaves the activity open.
		MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
	}

	@Override
	public void onStepChanged() {
		updateStep(true);
	}

	@Override
	public void onStateChanged() {
		updateState(true);
	}

	@Override
	public void onItemsChanged(PizzaController.BaseSelection selection) {
		// Every fragment receives every notification, not only the visible one, together with the
		// selection that changed.
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifyItemsChanged(selection);
	}

	@Override
	public void onItemChanged(PizzaController.BaseSelection selection, int position) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifyItemChanged(selection, position);
	}

	@Override
	public void onItemInserted(PizzaController.BaseSelection selection, int position) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifyItemInserted(selection, position);
	}

	@Override
	public void onItemRemoved(PizzaController.BaseSelection selection, int position) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifyItemRemoved(selection, position);
	}

	@Override
	public void onSelectedItemsChanged(PizzaController.BaseSelection selection) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifySelectedItemsChanged(selection);
	}

	@Override
	public void onSelectedItemChanged(PizzaController.BaseSelection selection, int groupIndex, int index) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifySelectedItemChanged(selection, groupIndex, index);
	}

	@Override
	public void onSelectedItemInserted(PizzaController.BaseSelection selection, int groupIndex, int index) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifySelectedItemInserted(selection, groupIndex, index);
	}

	@Override
	public void onSelectedItemRemoved(PizzaController.BaseSelection selection, int groupIndex, int index) {
		for (PizzaBaseStepFragment fragment : mFragments) fragment.notifySelectedItemRemoved(selection, groupIndex, index);
	}

	@Override
	public void onAdicionalSaboresSelectionRequested(PizzaAdicional adicional) {
		// The dialog gets this same controller, so choices made there go through it.
		PizzaAdicionalDialog.showDialog(this, adicional, mController);
	}

	private PizzaBaseStepFragment createStepFragment(PizzaController.PizzaStep step) {
		try {
			// newInstance requires a public no-argument constructor; any reflection failure is
			// rethrown unchecked and aborts onCreate.
			return getStepFragmentClass(step).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The single step-to-class mapping, used both to create fragments and to find them. Adding a
	 * PizzaStep without a case here makes both paths throw PizzaStepNaoImplementadoException.
	 */
	private Class<? extends PizzaBaseStepFragment> getStepFragmentClass(PizzaController.PizzaStep step) {
		switch (step) {
			case TAMANHO:
				return PizzaTamanhoFragment.class;
			case MASSA:
				return PizzaMassaFragment.class;
			case SABOR:
				return PizzaSaborFragment.class;
			case ADICIONAL:
				return PizzaAdicionalFragment.class;
			case BORDA:
				return PizzaBordaFragment.class;
			case FINALIZACAO:
				return PizzaFinalizacaoFragment.class;
			default:
				throw new PizzaController.PizzaStepNaoImplementadoException();
		}
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so pages are fetched again from mFragments rather than kept by position.
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

}
