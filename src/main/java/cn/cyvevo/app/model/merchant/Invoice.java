/*
 * Result subtype that carries a single bill amount as a long.
 */
package cn.cyvevo.app.model.merchant;

import cn.cyvevo.app.model.Result;

public class Invoice extends Result{

	public long bill;

}
