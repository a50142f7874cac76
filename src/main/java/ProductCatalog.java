/**
 * Decides whether product purchase and category links are offered. Product names come from the
 * comma-separated MG_PRODUCTS application property, and category names come from the first object
 * of the resource that resetSelection loads. Both lists are parsed lazily the first time a
 * non-zero state is applied. A state sticks only when some category equals one of the first count
 * products, otherwise it falls back to 0. The two status methods turn the state, the per-item link
 * properties and checkOk into fixed negative codes.
 */
public final class ProductCatalog {
	public TextBuffer selection;
	public TextBuffer[] products = null;
	public int count;
	public int maxCount;
	public TextBuffer[] categories;
	public int categoryCount;
	public int buyMode;
	public int catMode;
	public int state;
	public CachedResource catalogSource;

	public ProductCatalog() {
		categories = null;
		state = 0;
		selection = new TextBuffer(2);
	}

	public final void applyDefault() {
		// Re-applies the state the mode controller currently reports, which also loads any list
		// that is still null.
		applyState(ModeController.currentState().state);
	}

	public final void setStateIfValid(int pos) {
		// Only states 0 to 3 are accepted, and asking for the state already held does nothing.
		if ((pos == 0 || pos == 1 || pos == 2 || pos == 3) && state != pos) {
			applyState(pos);
		}
	}

	public final void setBuyMode(int temp) {
		if (temp == 0 || temp == 1 || temp == 2) {
			buyMode = temp;
		}
	}

	public final void setCatMode(int buyMode2) {
		if (buyMode2 == 0 || buyMode2 == 1 || buyMode2 == 2) {
			catMode = buyMode2;
		}
	}

	public final void setPage(int quantity) {
		// The value is clamped to 0..maxCount: with maxCount 5, -2 gives 0 and 9 gives 5.
		if (quantity < 0) {
			count = 0;
		} else if (quantity > maxCount) {
			count = maxCount;
		} else {
			count = quantity;
		}
		applyDefault();
	}

	public final void reverseProducts() {
		// Swaps neighbours from the front, which carries the first entry to index count - 1, so
		// [a, b, c] becomes [b, c, a].
		int le = count - 1;
		int i = 0;
		while (i < le) {
			TextBuffer product = products[i];
			products[i] = products[i + 1];
			products[i + 1] = product;
			i++;
		}
	}

	public final boolean hasPending() {
		return ModeController.isLoaded(catalogSource);
	}

	public final boolean isActive() {
		return state != 0;
	}

	public static boolean checkOk() {
		MainGame.ensureReady();
		return Validator.identity(false);
	}

	private void loadProducts() {
		TextBuffer originProducts = new TextBuffer(
				MainGame.getAppProperty2(MainGame.fromString("MG_PRODUCTS")),
				2);
		int counts = 0;
		TextBuffer[] temp;
		if (isValidItem(originProducts)) {
			TextBuffer separator = new TextBuffer(MainGame.fromString(","),
					2);
			Tokenizer tokenizer = new Tokenizer(originProducts, separator);
			counts = tokenizer.countTokens();
			products = parseItems(tokenizer, counts);
		}
		// In state 2, only products with a usable buy or category link are kept, packed to the
		// front of a fresh array. For example, [p, q, r] with only q usable becomes [q, null,
		// null] with count 1.
		if (state == 2) {
			temp = new TextBuffer[counts];
			int it = 0;
			int score = 0;
			while (score < counts) {
				temp[score] = null;
				TextBuffer product = products[score];
				if (isBuyUriValid(product) || isCatUriValid(product)) {
					temp[it++] = products[score];
				} else {
					products[score] = null;
				}
				score++;
			}
			products = null;
			products = temp;
			counts = it;
		}
		count = counts;
		maxCount = counts;
	}

	private static boolean isAvailable() {
		return true;
	}

	private void loadCategories() {
		TextBuffer originCategories = MainGame
				.resolveText(catalogSource.resource.getObject(0));
		TextBuffer separator = new TextBuffer(MainGame.fromString(","),
				2);
		Tokenizer tokenizer = new Tokenizer(originCategories, separator);
		categoryCount = tokenizer.countTokens();
		categories = parseItems(tokenizer, categoryCount);
	}

	private boolean hasMatch() {
		boolean hasExplicitCell = false;
		// Stops at the first category equal to any of the first count products, and with count 0
		// there is never a match.
		if (this.count > 0) {
			for (int i = 0; i < categoryCount; i++) {
				TextBuffer category = this.categories[i];
				for (int j = 0; j < this.count; j++) {
					if (category.equalsText(products[j])) {
						hasExplicitCell = true;
						return hasExplicitCell;
					}
				}
			}
		}
		return hasExplicitCell;
	}

	private boolean isPurchasing() {
		return isAvailable() && (state == 2
				|| state == 3);
	}

	private void applyState(int type) {
		state = type;
		if (isActive()) {
			if (products == null) {
				loadProducts();
			}
			if (categories == null) {
				loadCategories();
			}
			// If no category overlaps the products, the state drops back to 0.
			if (!hasMatch()) {
				state = 0;
			}
		}
	}

	public static TextBuffer catUriOf(TextBuffer category) {
		return MainGame.fromString("MG_CATURI_")
				.append(category);
	}

	public final int getPurchaseStatus(TextBuffer category) {
		int temp = 0;
		if (isActive()) {
			// In state 2 or 3 with a usable category link, the result is -48 or -50 depending on
			// checkOk. Otherwise state 2 gives 0, states 1 and 3 give -43, and state 0 returns 0
			// at once.
			if (isPurchasing() && isCatUriValid(category)) {
				if (checkOk()) {
					temp = -48;
				} else {
					temp = -50;
				}
			} else {
				if (state == 2) {
					temp = 0;
				} else {
					temp = -43;
				}
			}
		}
		return temp;
	}

	public static TextBuffer buyUriOf(TextBuffer product) {
		return MainGame.fromString("MG_BUYURI_").append(product);
	}

	public final void recordItem(TextBuffer product) {
		selection.assign(product);
	}

	public final int getCodeFor(TextBuffer product) {
		int temp = 0;
		// Returns -47 or -49 depending on checkOk when the catalog is active, in state 2 or 3, and
		// has a usable buy link, and returns 0 otherwise.
		if (isActive() && isPurchasing() && isBuyUriValid(product)) {
			if (checkOk()) {
				temp = -47;
			} else {
				temp = -49;
			}
		}
		return temp;
	}

	public final void resetSelection() {
		// loadCategories reads catalogSource, so this must run before a non-zero state first loads
		// categories.
		catalogSource = MainGame.loadCached(16386);
	}

	private TextBuffer[] parseItems(Tokenizer tokenizer, int length) {
		TextBuffer[] result = null;
		// A zero length yields null rather than an empty array, and length is expected to be
		// countTokens of the same tokenizer.
		if (length > 0) {
			result = new TextBuffer[length];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				TextBuffer source = MainGame.fromString(tokenizer.nextToken());
				result[i] = new TextBuffer(source, 2);
				i++;
			}
		}
		return result;
	}

	private static boolean isValidItem(TextBuffer text) {
		boolean isContinue = (text.byteLengthText() > 0
				&& !text.equalsText(MainGame.fromString("NULL"))
				&& !text.equalsText(MainGame.fromString("null")));
		return isContinue;
	}

	private boolean isBuyUriValid(TextBuffer product) {
		TextBuffer buyuri = MainGame.getAppProperty2(buyUriOf(product));
		boolean isLv2ready = (isValidItem(buyuri));
		// Buy mode 2 disables buy links whatever the property holds, and catMode 2 does the same
		// for category links.
		if (buyMode == 2) {
			isLv2ready = false;
		}
		return isLv2ready;
	}

	private boolean isCatUriValid(TextBuffer category) {
		TextBuffer caturi = MainGame.getAppProperty2(catUriOf(category));
		boolean isLv3ready = (isValidItem(caturi));
		if (catMode == 2) {
			isLv3ready = false;
		}
		return isLv3ready;
	}

}
