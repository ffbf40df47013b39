/*
 * Holds the fixed settings for one dialog and can be created only through its nested Builder,
 * because the constructor is private. Most builder setters can be used once: an id setter throws
 * RuntimeException if its field is already nonzero, and a text setter throws if its field is
 * already non-null. autoDismissDialogOnActionButton and dialogZOrder can be overwritten freely.
 * build copies whatever was set, leaving unset ids at 0 and unset texts at null, and does no
 * further checking.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs;

public class DialogContentV3 {

	public final int dialogLayoutId;
	public final int buttonBackTextId;
	/**
	 * This can be set together with buttonBackTextId, and nothing checks the pair, so both, one or
	 * neither may be filled; the same goes for the other id and text pairs.
	 */
	public final String buttonBackText;
	public final int buttonActionTextId;
	public final String buttonActionText;
	/**
	 * This is true unless the builder sets it otherwise.
	 */
	public final boolean autoDismissDialogOnActionButton;
	/**
	 * This is 1 unless the builder sets it otherwise.
	 */
	public final int dialogZOrder;
	public final int title0ImageId;
	public final int title1TextId;
	public final int title2TextId;
	public final int message0TextId;
	public final int message1TextId;
	public final int message2TextId;
	public final String title1Text;
	public final String title2Text;
	public final String message1Text;

	/**
	 * Arguments are assigned in the same order as build passes them, so adding a setting means
	 * changing the field, this parameter list and the call in build together.
	 */
	private DialogContentV3(
			int paramDialogLayoutId, 
			int paramButtonBackTextId,
			String paramButtonBackText,
			int paramButtonActionTextId,
			String paramButtonActionText,
			boolean paramAutoDismissDialogOnActionButton,
			int paramDialogZOrder,
			int paramTitle0ImageId,
			int paramTitle1TextId,
			int paramTitle2TextId,
			int paramMessage0TextId,
			int paramMessage1TextId,
			int paramMessage2TextId,
			String paramTitle1Text,
			String paramTitle2Text,
			String paramMessage1Text
			) {
		this.dialogLayoutId = paramDialogLayoutId;
		this.buttonBackTextId = paramButtonBackTextId;
		this.buttonBackText = paramButtonBackText;
		this.buttonActionTextId = paramButtonActionTextId;
		this.buttonActionText = paramButtonActionText;
		this.autoDismissDialogOnActionButton = paramAutoDismissDialogOnActionButton;
		this.dialogZOrder = paramDialogZOrder;
		this.title0ImageId = paramTitle0ImageId;
		this.title1TextId = paramTitle1TextId;
		this.title2TextId = paramTitle2TextId;
		this.message0TextId = paramMessage0TextId;
		this.message1TextId = paramMessage1TextId;
		this.message2TextId = paramMessage2TextId;
		this.title1Text = paramTitle1Text;
		this.title2Text = paramTitle2Text;
		this.message1Text = paramMessage1Text;
	}

	public static class Builder {
		
		/**
		 * In the builder, 0 for ids and null for texts act as the "not set yet" markers that the
		 * set-once checks test.
		 */
		private int dialogLayoutId;
		private int buttonBackTextId;
		private String buttonBackText;
		private int buttonActionTextId;
		private String buttonActionText;
		private boolean autoDismissDialogOnActionButton = true;
		private int dialogZOrder = 1;
		private int title0ImageId;
		private int title1TextId;
		private int title2TextId;
		private int message0TextId;
		private int message1TextId;
		private int message2TextId;
		private String title1Text;
		private String title2Text;
		private String message1Text;

		public Builder dialogLayoutId(int paramDialogLayoutId) {
			// dialogLayoutId(5) followed by dialogLayoutId(7) throws "(dialogLayoutId != 0)", but
			// dialogLayoutId(0) followed by dialogLayoutId(7) succeeds, because 0 still reads as
			// unset.
			if (this.dialogLayoutId != 0) {
				throw new RuntimeException("(dialogLayoutId != 0)");
			}
			this.dialogLayoutId = paramDialogLayoutId;
			return this;
		}

		public Builder buttonBackTextId(int paramButtonBackTextId) {
			if (this.buttonBackTextId != 0) {
				throw new RuntimeException("(buttonBackTextId != 0)");
			}
			this.buttonBackTextId = paramButtonBackTextId;
			return this;
		}

		public Builder buttonBackText(String paramButtonBackText) {
			// Passing null first leaves the field open, so a later call with real text does not
			// throw.
			if (this.buttonBackText != null) {
				throw new RuntimeException("(buttonBackText != null)");
			}
			this.buttonBackText = paramButtonBackText;
			return this;
		}

		public Builder buttonActionTextId(int paramButtonActionTextId) {
			if (this.buttonActionTextId != 0) {
				throw new RuntimeException("(buttonActionTextId != 0)");
			}
			this.buttonActionTextId = paramButtonActionTextId;
			return this;
		}

		public Builder buttonActionText(String paramButtonActionText) {
			if (this.buttonActionText != null) {
				throw new RuntimeException("(buttonActionText != null)");
			}
			this.buttonActionText = paramButtonActionText;
			return this;
		}

		/**
		 * There is no set-once check, so the last call wins: false followed by true builds true.
		 */
		public Builder autoDismissDialogOnActionButton(boolean paramAutoDismissDialogOnActionButton) {
			this.autoDismissDialogOnActionButton = paramAutoDismissDialogOnActionButton;
			return this;
		}

		/**
		 * This can also be overwritten; if it is never called, the default of 1 is kept.
		 */
		public Builder dialogZOrder(int paramDialogZOrder) {
			this.dialogZOrder = paramDialogZOrder;
			return this;
		}

		public Builder title0ImageId(int paramImageId) {
			if (this.title0ImageId != 0) {
				throw new RuntimeException("(title0ImageId != 0)");
			}
			this.title0ImageId = paramImageId;
			return this;
		}

		public Builder title1TextId(int paramTitle1TextId) {
			if (this.title1TextId != 0) {
				throw new RuntimeException("(title1TextId != 0)");
			}
			this.title1TextId = paramTitle1TextId;
			return this;
		}

		public Builder title2TextId(int paramTitle2TextId) {
			if (this.title2TextId != 0) {
				throw new RuntimeException("(title2TextId != 0)");
			}
			this.title2TextId = paramTitle2TextId;
			return this;
		}

		public Builder message0TextId(int paramMessage0TextId) {
			if (this.message0TextId != 0) {
				throw new RuntimeException("(message0TextId != 0)");
			}
			this.message0TextId = paramMessage0TextId;
			return this;
		}

		public Builder message1TextId(int paramMessage1TextId) {
			if (this.message1TextId != 0) {
				throw new RuntimeException("(message1TextId != 0)");
			}
			this.message1TextId = paramMessage1TextId;
			return this;
		}

		public Builder message2TextId(int paramMessage2TextId) {
			if (this.message2TextId != 0) {
				throw new RuntimeException("(message2TextId != 0)");
			}
			this.message2TextId = paramMessage2TextId;
			return this;
		}

		public Builder title1Text(String paramTitle1Txt) {
			if (this.title1Text != null) {
				throw new RuntimeException("(title1Text != null)");
			}
			this.title1Text = paramTitle1Txt;
			return this;
		}

		public Builder title2Text(String paramTitle2Txt) {
			if (this.title2Text != null) {
				throw new RuntimeException("(title2Text != null)");
			}
			this.title2Text = paramTitle2Txt;
			return this;
		}

		public Builder message1Text(String paramMessage1Txt) {
			if (this.message1Text != null) {
				throw new RuntimeException("(message1Text != null)");
			}
			this.message1Text = paramMessage1Txt;
			return this;
		}

		/**
		 * Each call returns a new instance with the current values, so repeated calls give equal
		 * content. Because filled set-once fields throw when set again, a builder cannot be reused
		 * with new values for them.
		 */
		public DialogContentV3 build() {
			return new DialogContentV3(
					this.dialogLayoutId,
					this.buttonBackTextId,
					this.buttonBackText,
					this.buttonActionTextId,
					this.buttonActionText,
					this.autoDismissDialogOnActionButton,
					this.dialogZOrder,
					this.title0ImageId,
					this.title1TextId,
					this.title2TextId,
					this.message0TextId,
					this.message1TextId,
					this.message2TextId,
					this.title1Text,
					this.title2Text,
					this.message1Text
					);
		}
		
	}
	
}
